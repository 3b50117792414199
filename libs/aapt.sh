#!/usr/bin/env bash
# Unpacks the aars that Maven copied to TARGET/aar: their classes into TARGET/classes (this module's jar), their
# resources for aapt; then aapt makes R.java for the app and for every library package, and the resource
# package that Robolectric reads through com/android/tools/test_config.properties.
# Usage: aapt.sh TARGET MAIN   (MAIN holds the app's AndroidManifest.xml and res/)
set -euo pipefail
target=$1
main=$(cd "$2" && pwd)
rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
res=(-S "$main/res")
pkgs=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    # AndroidX is for Robolectric only (androidx.test's monitor; core and fragment, which play-services 17 loads,
    # and whose resources clash with support 28's): surefire adds TARGET/androidx
    case "$dir" in
        */androidx.*) unzip -q -o "$dir/classes.jar" -d "$target/androidx"; continue ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
rm -rf "$target/classes/META-INF" "$target/androidx/META-INF"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brareto.zoomclient
EOF
