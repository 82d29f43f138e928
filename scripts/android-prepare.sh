#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AAR dependencies are copied to target/aars/{main,test}:
# puts each AAR's classes on the class path (target/classes, or target/test-classes for test AARs),
# then has Debian's aapt build the R classes of the app and of every AndroidX library together with
# the resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/aapt"
pkgs=()
res=()
for scope in main test; do
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T/aars/$scope"/*.aar; do
        dir=$T/aar/$(basename "$aar" .aar)
        if [ ! -e "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/MANIFEST.MF'
            done
            # Debian's framework-res (API 29) and aapt v1 know neither android:lStar nor <id/> items.
            [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i \
                -e '/<attr name="android:lStar"/d' -e '/<item name="android:lStar"/d' \
                -e 's/ *android:lStar="[^"]*"//g' \
                -e 's/<id name="\([^"]*\)" *\/>/<item type="id" name="\1"\/>/g' {} +
            touch "$dir/.done"
        fi
        if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=app.melnolia
PROPS
