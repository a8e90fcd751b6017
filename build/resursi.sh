#!/usr/bin/env bash
# Ono što bi Androidov Gradle plugin napravio: raspakira AAR-ove (klase na class path, resursi za aapt),
# aaptom gradi tablicu resursa i R klase biblioteka te Robolectricu kaže gdje je aplikacija.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target; A=$T/androidx; FW=/usr/share/android-framework-res/framework-res.apk

if [ ! -f $A/.raspakirano ] || [ pom.xml -nt $A/.raspakirano ]; then
  for skup in main test; do
    klase=$T/classes; [ $skup = test ] && klase=$T/test-classes
    mkdir -p $klase
    for f in $A/$skup/*.jar; do unzip -qo "$f" -d $klase; done
    for f in $A/$skup/*.aar; do
      d=$A/x/$(basename "$f" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d $klase; done
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt iz Androida 10 ne zna za <id name=…/> u values datotekama ni za android:lStar (API 31)
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
      fi
    done
  done
  touch $A/.raspakirano
fi

res=(); paketi=()
for d in $A/x/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res"); paketi+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p $T/assets $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" -A $T/assets \
  -F $T/resources.ap_ -J $T/generated-sources/aapt --custom-package com.dalletor.aapt \
  --extra-packages "$(IFS=:; echo "${paketi[*]}")" --output-text-symbols $T
javac -nowarn -d $T/classes $(find $T/generated-sources/aapt -name R.java)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<KRAJ
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dalletor
KRAJ
