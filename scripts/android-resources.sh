#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs aapt (called by the pom at generate-sources).
# $1 = the build directory (target).
set -euo pipefail
out="$1"
unpack() { # $1 = main|test, $2 = classes folder
    for aar in "$out/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/aar-unpacked/$1/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        fi
        mkdir -p "$2"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
        done
    done
    return 0
}
unpack main "$out/classes"
unpack test "$out/test-classes"

res=(-S src/main/res)
packages=""
for dir in "$out"/aar-unpacked/main/*/; do
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages$pkg:"
done
mkdir -p "$out/generated-sources/r" src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "${packages}cn.belvitia.model"

# Robolectric reads the manifest, the resource apk and the package from this file.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=cn.belvitia.kmoodle
PROPS
