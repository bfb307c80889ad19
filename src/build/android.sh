#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources:
# - unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test} and puts their
#   classes on the class paths (main ones into target/classes, test-only ones into test-classes);
# - links the app's resources with the AARs' ones with Debian's aapt, giving R.java for the app and
#   for each library package, and target/resources.ap_;
# - tells Robolectric where the manifest and the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=com.valrivia.reduce.compresspdf.free

rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp"

material_res=()
other_res=()
packages=()
for scope in main test; do
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for aar in "$T/aar/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$T/aar/x/$name
        [ -d "$dir" ] && continue # the test list holds the main AARs too
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt v1 reads none of these forms: patch the unpacked copies
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"\s+(name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
            case "$name" in
                material-*) material_res+=(-S "$dir/res") ;;
                *) other_res+=(-S "$dir/res") ;;
            esac
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${material_res[@]}" "${other_res[@]}" \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
