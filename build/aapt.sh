#!/usr/bin/env bash
# Called by the pom in generate-sources, after copy-dependencies (initialize) and build/Jetify.java.
# 1. Unzips each AAR from target/aar/<scope>/; its classes.jar (and libs/*.jar) go into target/classes, so that kotlinc,
#    javac and Robolectric see them (test-scope AARs, e.g. androidx.test:monitor from Robolectric, into target/test-classes).
# 2. Links the app's res (first -S: it wins) and assets plus every AAR's res/ with aapt v1 into target/resources.ap_ (Robolectric's
#    binary resources) and R.java for the app package and for each AAR package that has res/ (--extra-packages).
#    AARs without res/ get no R class: no library's bytecode refers to one (only to the R of AARs with res/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target A=target/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
unpack() { # AAR CLASSES_DIR
  local d=${1%.aar}
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  rm -f "$2"/META-INF/MANIFEST.MF
}
shopt -s nullglob
res=() pkgs=(cn.fentelin.unetworking)
for a in $A/compile/*.aar $A/runtime/*.aar; do
  unpack "$a" $T/classes
  # A second copy for kotlinc, which does not see nested library classes in its own output folder (pom)
  unpack "$a" $T/aar-classes
  d=${a%.aar}
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # The app ships its own src/main/java/androidx/cardview/R.java, so aapt must not generate that one.
  [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
done
for a in $A/test/*.aar; do unpack "$a" $T/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
