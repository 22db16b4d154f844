#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AAR dependencies that copy-dependencies left in
# target/aars/{main,test}, puts their classes on the class path (target/classes and
# target/test-classes), makes R.java and the resource apk with Debian's aapt, and points
# Robolectric at that apk.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
for scope in main test; do
  out=$target/classes
  [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
  done
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res \
  -S "$target/aar/appcompat-v7-23.2.1/res" \
  -S "$target/aar/play-services-basement-8.4.0/res" \
  -S "$target/aar/play-services-analytics-8.4.0/res" \
  --extra-packages android.support.v7.appcompat:com.google.android.gms:com.google.android.gms.analytics \
  -A src/main/assets \
  -J "$target/generated-sources/r" \
  -F "$target/resources.apk"
echo "android_resource_apk=$PWD/$target/resources.apk" > "$target/test-classes/com/android/tools/test_config.properties"
