#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, Robolectric's own into
# target/test-classes), then makes R and the resource table with Debian's aapt.
# Run by Maven in target/: resources.sh BASEDIR FRAMEWORK_RES_APK
set -e
base=$1
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=() pkgs=com.renrovik:com.renrovik.preferences
for a in aar/*.aar test-aar/*.aar; do
    d=${a%.aar} out=classes
    case $a in test-aar/*) out=test-classes;; esac
    rm -rf "$d"; unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
    if [ $out = classes ]; then
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$2" -J generated-sources/r --extra-packages "$pkgs" -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/resources.ap_" "$base/src/main/AndroidManifest.xml" \
    > test-classes/com/android/tools/test_config.properties
