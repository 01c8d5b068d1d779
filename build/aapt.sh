#!/bin/bash
# Unpacks the AARs in target/aar into target/classes, generates R classes and target/resources.ap_
# with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target X=$PWD/target/aar-x R=$PWD/target/generated-sources/r
rm -rf "$X" "$R"
mkdir -p "$X" "$R" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=com.gartania.frame.core assets=()
for a in "$T"/aar/*.aar; do
  d=$X/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  fi
done
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" -J "$R" \
  --extra-packages "$pkgs" -F "$T/resources.ap_"
find "$R" -name Manifest.java -delete
printf 'android_resource_apk=%s\nandroid_custom_package=com.jalnerix.health_manager\n' \
  "$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
