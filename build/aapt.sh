#!/usr/bin/env bash
# Unpacks the AAR dependencies Maven copied to target/aars/{main,test}, puts their classes on the
# class paths, and links the app's and the libraries' resources with Debian's aapt2 into R classes
# (target/generated-sources/r) and the resources apk Robolectric loads (target/resources.ap_).
# Usage: build/aapt.sh <framework-res.apk>   (run from the project root)
set -euo pipefail
framework=$1
t=target
mkdir -p "$t/aar" "$t/flat" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
overlays=() packages=()
for scope in main test; do
  [ "$scope" = main ] && out="$t/classes" || out="$t/test-classes"
  for aar in "$t/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    if [ ! -d "$dir" ]; then
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
      done
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$t/flat/$name.zip"
      fi
    fi
    [ -f "$t/flat/$name.zip" ] && overlays+=(-R "$t/flat/$name.zip")
    if [ "$scope" = main ] && { [ -f "$t/flat/$name.zip" ] || [ -s "$dir/R.txt" ]; }; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
# The app's resources come last, so they override the libraries'.
rm -f "$t/flat/app.zip"
aapt2 compile --dir src/main/res -o "$t/flat/app.zip"
aapt2 link -o "$t/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --java "$t/generated-sources/r" --output-text-symbols "$t/R.txt" \
  --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" "${overlays[@]}" -R "$t/flat/app.zip"
