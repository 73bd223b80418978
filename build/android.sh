#!/usr/bin/env bash
# Unpacks the library AARs (classes onto the class path, res/ into aapt) and runs Debian's aapt:
# R.java for the app, the in-house library and each support package, the resource APK, and the
# test_config.properties through which Robolectric finds that APK and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=() packages=com.brinevik.applib
for aar in $t/aars/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $t/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    fi
done
for aar in $t/test-aars/*.aar; do
    unzip -p "$aar" classes.jar > $t/aar/test-classes.jar
    unzip -qo $t/aar/test-classes.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -F $t/resources.ap_ \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melvitix.app
PROPS
