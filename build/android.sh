#!/usr/bin/env bash
# Unpacks the app's AARs (copied by maven-dependency-plugin) and makes R and the resources apk
# with aapt: their classes go into target/classes (test-only ones into target/test-classes),
# their res dirs and packages into one aapt run beside src/main/res.
set -euo pipefail
build=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/classes" "$build/test-classes" "$build/tmp" "$build/generated-sources/r" "$build/aar"
res_args=()
packages=""
for aar in "$build"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$build/aar/$name"
  if [ -f "$build/aars/main/$name.aar" ]; then out="$build/classes"; else out="$build/test-classes"; fi
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF); fi
  fi
  [ "$out" = "$build/classes" ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="${packages:+$packages:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$root/src/main/res" "${res_args[@]}" \
  --extra-packages "$packages" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
