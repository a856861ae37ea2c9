#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml), after maven-dependency-plugin copied the AARs to
# BUILD_DIR/aars/<scope>/. Maven puts no AAR on a class path, so this unpacks each AAR's classes
# into BUILD_DIR/classes (test-scope ones into BUILD_DIR/test-classes), then runs Debian's aapt
# once over the app's and the libraries' resources: it writes R.java for the app and each library
# (BUILD_DIR/generated-sources/r) and the resource package BUILD_DIR/app.ap_ that Robolectric
# loads (src/test/resources/com/android/tools/test_config.properties).
# Usage: aar-resources.sh BUILD_DIR
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
work=$out/aar-unpacked
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work" "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res_args=()
packages=()
for aar in "$out"/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    dest=$out/classes
    [ "$scope" = test ] && dest=$out/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects the short <id name="x"/> form
        find "$dir/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" \
    -F "$out/app.ap_" \
    --extra-packages "$extra"
