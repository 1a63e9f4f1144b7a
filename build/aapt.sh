#!/bin/sh
# Unpacks every AAR, puts its classes into the class output, and makes R for the app and for every AAR
# with Debian's aapt, with the resource package Robolectric loads.
# Usage: aapt.sh <AAR folder> <class output> <R source dir> <resource package>
set -e
cd "$(dirname "$0")/.."
base=$(pwd); res=""; packages=""
mkdir -p "$2" "$3"
for file in "$1"/*.aar; do
    aar="${file%.aar}"
    rm -rf "$aar" && mkdir -p "$aar"
    (cd "$aar" && jar xf "$file")
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
    done
    [ -d "$aar/res" ] && res="$res -S $aar/res"
    if [ -s "$aar/R.txt" ]; then
        packages="$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$3" --extra-packages "$packages" -F "$4"
