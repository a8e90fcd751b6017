package com.dalletor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalletor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean REQUIRE_LICENSE = true;
  public static final String LICENSE_VERIFY_URL = "https://license-service.example/api/license/verify";
}
