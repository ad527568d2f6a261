#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class paths, compiles the aidl files and runs aapt,
# which writes R and the resources apk that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.beidouzhixun.dingwei
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/aidl

res_args=()
packages=""
unpack() { # $1 = main or test, $2 = classes folder
    for aar in $(find $T/aar/$1 -name '*.aar' | sort); do
        dir=$T/aar/unpacked/$1/$(dirname "${aar#$T/aar/$1/}" | tr / .)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then
                unzip -q -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ] # 11: nothing left to take
            fi
        done
        if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            packages="$packages:$pkg"
        fi
    done
}
unpack main $T/classes
unpack test $T/test-classes

aidl_includes=()
for d in $T/aar/unpacked/main/*/aidl; do [ -d "$d" ] && aidl_includes+=(-I"$d"); done
aidl --lang=java -Isrc/main/aidl "${aidl_includes[@]}" -o $T/generated-sources/aidl $(find src/main/aidl -name '*.aidl')

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${packages#:}"

ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_resource_apk=$ROOT/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
