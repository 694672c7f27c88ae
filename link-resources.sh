#!/usr/bin/env bash
# Run by the pom at generate-sources: unpacks the AARs that Maven copied to target/aar and
# target/aar-test (their classes into target/classes and target/test-classes), links
# src/main/res with every AAR's res/ through Debian's aapt (R.java for the app and each
# library package, and target/resources.ap_), and writes the config Robolectric reads.
set -euo pipefail
T=$PWD/target
for kind in aar aar-test; do
  dest=$T/classes; [ $kind = aar-test ] && dest=$T/test-classes
  mkdir -p "$dest"
  [ -d "$T/$kind" ] || continue
  find "$T/$kind" -name '*.aar' | while read -r a; do
    d=${a%.aar}
    [ -d "$d" ] && [ "$d" -nt "$a" ] && continue
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # unzip exits 11 when a jar has no META-INF to leave out
      [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$dest" || [ $? -eq 11 ]; }
    done
    true
  done
done

res=(-S src/main/res)
packages=()
rm -rf "$T/assets"; mkdir -p "$T/assets" "$T/generated-sources/r"
for m in $(find "$T/aar" -name AndroidManifest.xml | sort); do
  d=$(dirname "$m")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  packages+=("$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)")
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -A "$T/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.bratedex.tchef.titanchef
PROPS
