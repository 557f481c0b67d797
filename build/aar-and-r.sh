#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar-files,
# puts the classes of the compile-scope ones into target/classes, and has Debian's aapt make R
# (com.kwad.whatsbumpin.R and the libraries' R) and target/resources.ap_ from src/main/res and the AARs' res.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
for f in target/aar-files/*.aar; do
  n=$(basename "$f" .aar); d=target/aar/$n
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; fi
  case "$n" in monitor|espresso-idling-resource) continue ;; esac # test scope: on surefire's class path
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
done
res=""
for d in target/aar/*/res; do res="$res -S $d"; done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages android.support.v7.appcompat:de.hdodenhof.circleimageview:com.davemorrissey.labs.subscaleview \
  -J target/generated-sources/r -F target/resources.ap_
# the project keeps its own com.kwad.whatsbumpin.Manifest (the C2D_MESSAGE permission): build that copy
rm -f target/generated-sources/r/com/kwad/whatsbumpin/Manifest.java
