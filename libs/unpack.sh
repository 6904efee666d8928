#!/bin/bash
# Unpacks the AARs that copy-dependencies put in target/aar: classes.jar and libs/*.jar into
# target/classes (the monitor AAR into target/test-aar), each res/ with a non-empty R.txt into
# target/aar-res/<name>, and its package into target/aar-res/packages for aapt's --extra-packages.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-res unpacked
mkdir -p classes aar-res test-aar unpacked
: > aar-res/packages
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  tmp=unpacked/$name
  mkdir -p "$tmp"
  unzip -q -o "$aar" -d "$tmp"
  dest=classes
  case $name in *.monitor-*) dest=test-aar/$name ;; esac
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'; fi
  done
  [ "$dest" = classes ] || continue
  if [ -d "$tmp/res" ] && [ -s "$tmp/R.txt" ]; then
    mv "$tmp/res" "aar-res/$name"
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1 >> aar-res/packages
  fi
done
