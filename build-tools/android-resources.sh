#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to TARGET/aars (classes into TARGET/classes, res/ for aapt),
# then runs Debian's aapt v1: R classes for the app, its two libraries and every AAR package (one
# set of ids), and the resource APK that Robolectric loads through test_config.properties.
# Usage: android-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools"

packages=com.quanerix.removebg:com.quanerix.iaplibrary
res_args=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null
        done
        # aapt v1 does not know <id name="x"/> in values files.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
        touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages=$packages:$pkg
done

rm -rf "$target/generated-sources/r"/*
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"

cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.quanerix.passportsizephoto
PROPS
