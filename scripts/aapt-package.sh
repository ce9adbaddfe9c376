#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes on the
# main/test output dirs, runs aapt v1 over app + library resources, and writes
# Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
BASE=${1:-$(pwd)}
T="$BASE/target"
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$T/aar-x" "$T/generated-sources/aapt"
mkdir -p "$T/aar-x" "$T/generated-sources/aapt" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
pkgs=()
unpack() {   # $1 = aar file, $2 = class output dir
  local aar=$1 out=$2 name d
  name=$(basename "$aar" .aar)
  d="$T/aar-x/$name"
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out" ; fi
  if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" ; done; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only shorthand <id name="x"/> -> aapt v1 <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # aapt2 tolerates re-declaring a framework attr with a format inside a styleable; aapt v1 does not
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    # aapt2 resolves @id/x declared later/elsewhere; aapt v1 needs @+id/x
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs+=("$pkg")
  fi
}
# --- framework supplement: android:* resources newer than API 29 that AARs use.
# Built as a second "android" package (aapt -x => package id 0x01) with the
# exact ids of the real framework, and passed as an extra -I.
SUPP="$T/fwsupp"
mkdir -p "$SUPP/res/values"
cat > "$SUPP/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$SUPP/res/values/values.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x0101065f"/>
</resources>
XML
aapt package -f -x -M "$SUPP/AndroidManifest.xml" -S "$SUPP/res" -F "$SUPP/fwsupp.apk" >/dev/null

for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

extra=$(IFS=:; echo "${pkgs[*]}")
# aapt's "entry count inconsistent" lines about lStar are harmless: kept out of the log
if ! aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK" -I "$SUPP/fwsupp.apk" \
  -J "$T/generated-sources/aapt" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_" > "$T/aapt.log" 2>&1; then
  grep -v 'entryCount' "$T/aapt.log" >&2; exit 1
fi
# R classes are compiled here (not as a source root) so that aapt's androidx.navigation.common.R
# replaces the given copy in src/main/java, whose attr ids aapt v1 can't give.
find "$T/generated-sources/aapt" -name R.java > "$T/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-sources.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/merged-assets
android_custom_package=org.zenriren.audiobookstorrent
PROPS
mkdir -p "$T/merged-assets"
