#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources). Unpacks the AARs that copy-dependencies put in
# target/aar/{main,test}: their classes.jar (and libs/*.jar) go into target/classes, or
# target/test-classes for test-only AARs, their res/ go to aapt. aapt then writes R for the app
# and every AAR package, and the resource package target/gcbcz.ap_ that Robolectric reads.
set -euo pipefail
target=${1:-target}
res_args=()
packages=()
unpack() { # $1 = aar file, $2 = where its classes go
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" || [ $? -eq 11 ]; fi # 11: nothing to take
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do
  if [ ! -f "$target/aar/main/$(basename "$aar")" ]; then unpack "$aar" "$target/test-classes"; fi
done
mkdir -p "$target/generated-sources/r" "$target/assets"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/gcbcz.ap_"
