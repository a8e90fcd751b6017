package com.dalletor;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f050006;
        public static int ic_shield              = 0x7f050007;
        private drawable() {}
    }

    public static final class string {
        public static int app_name          = 0x7f0b0001;
        public static int share_label       = 0x7f0b004f;
        public static int process_text_label = 0x7f0b004b;
        private string() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f030004;
        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
        private mipmap() {}
    }

    public static final class style {
        public static int Theme_Provjeri = 0x7f0c000a;
        private style() {}
    }

    public static final class raw {
        public static int rules = 0x7f0a0000;
        private raw() {}
    }


    public static final class xml {
        public static int file_paths             = 0x7f0e0000;
        public static int network_security_config = 0x7f0e0001;
        private xml() {}
    }
}
