#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the support AARs on the class paths and
# packages the app's resources and assets with Debian's aapt, making R and target/resources.ap_.
# Usage: android-build.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

unpack() { # <aar dir> <classes dir>
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$2"
        fi
    done
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

aars=$target/aar/main
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" \
    -S "$aars/com.android.support.appcompat-v7/res" \
    -S "$aars/com.android.support.coordinatorlayout/res" \
    -S "$aars/com.android.support.support-compat/res" \
    -A "$base/src/main/assets" \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.v7.appcompat \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
