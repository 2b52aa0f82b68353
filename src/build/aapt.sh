#!/usr/bin/env bash
# Unpacks every AAR's classes into the class path, then makes R for the app and for every library
# package, and the resource apk that Robolectric reads. Debian's aapt (v1) takes the libraries'
# aapt2-era resources after two mends.
set -euo pipefail
target=$1 framework=$2
rm -rf "$target/aar" "$target/generated-sources/r" && mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes"
args=() packages=()
for aar in "$target"/aars/*.aar; do
  lib=$target/aar/$(basename "$aar" .aar)
  unzip -q -o "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$lib" 2>/dev/null || true
  [ -f "$lib/classes.jar" ] && unzip -q -o "$lib/classes.jar" -d "$target/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
  [ -d "$lib/res" ] && args+=(-S "$lib/res")
done
find "$target/aar" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
  -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/app.apk"
