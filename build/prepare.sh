#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the AARs' classes on the class path, links the resources with
# Debian's aapt into R and a resource APK for Robolectric, and lays out the sources the build compiles.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar $t/classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../../../$a")
    [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../../$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $t/classes && jar xf "../../$j"); done
    # Debian's aapt (API 29) rejects <id name="x"/> and a format on android: attributes in values, and
    # an @id that a layout names before it is declared.
    [ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g; s|<id name="\([^"]*\)"></id>|<item type="id" name="\1"/>|g; s|<attr format="[^"]*" name="android:|<attr name="android:|g' "$d"/res/values/*.xml
    [ -d "$d/res/layout" ] && sed -i 's|"@id/|"@+id/|g' "$d"/res/layout*/*.xml
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res") && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=cz.lannelor.dashcamtravel
P
# The sources: src/main/java less the files README.md lists under "Left out of the build".
rm -rf $t/app-src && cp -as "$PWD/src/main/java" $t/app-src
sed -n '/^## Left out of the build/,/^## Stand-ins/p' README.md | sed -n 's/^- `\([^`]*\)`.*/\1/p' | while read -r f; do rm -f "$t/app-src/$f"; done
