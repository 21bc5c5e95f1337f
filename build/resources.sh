#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar*/files onto the class path and runs Debian's aapt:
# R classes for the app and every library package the code names, and the resource apk Robolectric loads.
set -e
T=target
if [ "$1" = test ]; then
  for aar in $T/aar-test/files/*.aar; do
    d=$T/aar-test/unpacked/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/test-classes || true
  done
  exit 0
fi
RES=(-S src/main/res); PKGS=(com.meltezo.player com.galriria.base android.support.v4 com.cmcm.cmgame com.fifthera.ecmall)
for aar in $T/aar/files/*.aar; do
  d=$T/aar/unpacked/$(basename "$aar" .aar); mkdir -p "$d" $T/classes; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $T/classes || true; done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
ASSETS=src/main/assets; [ -d $ASSETS ] || { ASSETS=$T/no-assets; mkdir -p $ASSETS; }
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" -A $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
