#!/usr/bin/env bash
# The Android part of the build, run by Maven before compiling:
# - unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes);
# - links the app's and the AARs' resources with Debian's aapt into R.java (for the app's package
#   and each library package that has resources) and target/resources.ap_;
# - writes the test_config.properties from which Robolectric loads the app's manifest and resources;
# - generates the lock protocol's classes from src/main/proto (ProtoType and ProtoErrorCodeType
#   are kept as written in src/main/java, so only the other files are generated).
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/exploded"

unpack() { # aar file, classes output
    local aar="$1" out="$2" dir="$target/exploded/$(basename "$1" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        # aapt2 syntax that aapt1 reads otherwise: <id name=".."/>, and a format given to an
        # android: attribute inside a styleable.
        [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
            -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
        # aapt1 does not take a reference to an id that the layout defines further down.
        [ -d "$dir/res" ] && find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
    fi
    return 0
}

packages=()
resdirs=()
for aar in "$target"/aars/*.aar; do
    unpack "$aar" "$target/classes"
    dir="$target/exploded/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
        resdirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
    -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p "$target/test-classes/com/android/tools" "$target/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_custom_package=services.singularity.securepass
android_resource_apk=$target/resources.ap_
PROPS

proto="$target/generated-sources/proto"
rm -rf "$proto" && mkdir -p "$proto"
chmod +x "$target/protoc/protoc"
"$target/protoc/protoc" -I"$base/src/main/proto" --java_out="$proto" \
    "$base/src/main/proto/ProtoMessage.proto" "$base/src/main/proto/ProtoDB.proto" "$base/src/main/proto/ProtoCommand.proto"
