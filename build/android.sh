#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs, turns the AIDL files into Java,
# generates R with aapt and writes Robolectric's test_config.properties.
# Arguments: project folder, build folder (target), generated sources folder.
set -euo pipefail
base=$1 target=$2 gen=$3
mkdir -p "$gen" "$target/classes" "$target/aar" "$target/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$target"/aar-files/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

for aidl_file in $(find "$base/src/main/aidl" -name '*.aidl' 2>/dev/null); do
    aidl --lang=java -I"$base/src/main/aidl" -o"$gen" "$aidl_file"
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$gen" --custom-package com.alibaba.game.assistant \
    ${extra:+--extra-packages "$extra"} \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alibaba.game.assistant
PROPS
