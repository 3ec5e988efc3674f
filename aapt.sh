#!/bin/bash
# generate-sources: unpack the AARs that maven-dependency-plugin copied to target/aar/<scope>/,
# put their classes.jar on the class path (target/classes, or target/test-classes for test-scope AARs),
# run aapt v1 over app + library res -> R.java (app packages + every library that has resources)
# plus the binary resource apk, and tell Robolectric where that apk is (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD; T=$B/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res); [ -d src/main/assets ] && res+=(-A src/main/assets)
pkgs=com.sound.voicerecorder
for aar in "$T"/aar/*/*.aar; do
  x=$T/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$x"
  out=$T/classes; [[ $aar == "$T/aar/test/"* ]] && out=$T/test-classes
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ -d "$x/res" ] && res+=(-S "$x/res")
  # an R class only for libraries that have resources (non-empty R.txt); the others never reference one
  [ -s "$x/R.txt" ] && pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
done
# aapt v1 rejects three things newer AARs contain: the short <id name=".."/> form and a format on a
# re-declared android: attr inside a declare-styleable (values), and forward @id/ references (layouts).
find "$T/aar-x" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
find "$T/aar-x" -path '*/res/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.quasavia.voicerecording
PROPS
