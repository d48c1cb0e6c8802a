#!/bin/sh
# Build step (maven-antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path and has Debian's aapt make R and
# target/resources.ap_ from src/main/res, the assets and each AAR's res and assets.
set -e
cd "$(dirname "$0")/.."
classes=target/classes
mkdir -p target/aar "$classes" target/generated-sources/r src/main/assets
for f in target/aars/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    (cd "$d" && jar xf "../../../$f")
  fi
done
if [ ! -f "$classes/.aar-classes" ]; then
  for d in target/aar/*; do
    if [ -f "$d/classes.jar" ]; then (cd "$classes" && jar xf "../../$d/classes.jar"); fi
  done
  rm -rf "$classes/META-INF"
  touch "$classes/.aar-classes"
fi
res=""
pkgs=""
for d in target/aar/*; do
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -n "$(ls -A "$d/assets" 2>/dev/null)" ]; then res="$res -A $d/assets"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ] && [ "$p" != android.support.transition ]; then pkgs="$pkgs:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets \
  -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "${pkgs#:}"
