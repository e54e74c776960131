#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build folder as $1. Unpacks the AARs that
# maven-dependency-plugin copied to aar/main and aar/all, puts their classes on the class path,
# and lets Debian's aapt make the R classes and the resource apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar/x" "$target/generated-sources/r"
mkdir -p "$target/aar/x" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/x/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    # AARs that only the tests need go to the test class path.
    classes="$target/classes"
    [ -f "$target/aar/main/$name.aar" ] || classes="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
    done
    [ "$classes" = "$target/classes" ] || continue
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither API 31's android:lStar nor the short <id name="x"/> form.
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' \
            -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mover.twyw
EOF
