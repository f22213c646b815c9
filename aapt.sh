#!/bin/sh
# Unpacks every AAR dependency, puts its classes on the compile output, and compiles
# src/main/res with the AARs' resources into R.java and a resource apk for Robolectric.
# $1: the build directory (absolute), target by default.
set -e
out=$(cd "${1:-target}" && pwd)
args=""; pkgs=""
mkdir -p $out/classes $out/generated-sources/r
for f in $out/aars/*.aar; do
  case $f in */refresh-*) # SmartRefreshLayout is built against the old support library: Jetifier moves it to AndroidX
    j=$out/jetified/$(basename $f); mkdir -p $out/jetified
    [ "$j" -nt "$f" ] || java -cp "$JETIFIER_CLASSPATH" Jetify.java "$f" "$j"
    f=$j;;
  esac
  d=$out/aar/$(basename $f .aar)
  mkdir -p $d && (cd $d && jar xf $f)
  (cd $out/classes && jar xf $d/classes.jar)
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $out/classes && jar xf $j); done
  [ -d "$d/res" ] || continue
  args="$args -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $args \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -J $out/generated-sources/r -F $out/resources.ap_
