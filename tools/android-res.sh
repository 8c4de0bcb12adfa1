#!/bin/bash
# Build step of pom.xml: unpacks AARs listed by dependency:build-classpath, runs aapt, writes Robolectric's test_config.properties.
# Args: <target dir> <main aar list file> <test aar list file>
set -euo pipefail
T=$1; MAIN_LIST=$2; TEST_LIST=$3
FW=/usr/share/android-framework-res/framework-res.apk
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
unpack() { # $1=aar $2=unpack dir $3=dir receiving the classes
  unzip -q -o "$1" -d "$2"
  for j in "$2/classes.jar" "$2"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$3"
  done
  return 0
}
RES=(); PKGS=()
IFS=: read -ra MAIN < <(cat "$MAIN_LIST"; echo)
for a in "${MAIN[@]}"; do
  [ -n "$a" ] || continue
  d="$T/aars/$(basename "$a" .aar)"; unpack "$a" "$d" "$T/classes"
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
IFS=: read -ra TEST < <(cat "$TEST_LIST"; echo)
for a in "${TEST[@]}"; do
  [ -n "$a" ] || continue
  case ":$(cat "$MAIN_LIST"):" in *":$a:"*) ;; *) unpack "$a" "$T/aars/$(basename "$a" .aar)" "$T/test-classes" ;; esac
done
# aapt2-era AARs use <id name="x"/>; aapt v1 only knows <item type="id" name="x"/>
find "$T/aars" -path '*/res/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | grep . | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${RES[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA"
# Optional speed-up: library R classes become empty subclasses of the app's R (JVM field lookup walks superclasses)
APP_R="$T/generated-sources/r/${APP_PKG//.//}/R.java"
sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$APP_R"
for r in $(find "$T/generated-sources/r" -name R.java ! -path "$APP_R"); do
  p=$(sed -n 's/^package \(.*\);/\1/p' "$r")
  { echo "package $p;"; echo "public final class R {"
    grep -o 'public static class [a-z]* ' "$APP_R" | awk '{print "  public static final class " $4 " extends '"$APP_PKG"'.R." $4 " {}"}'
    echo "}"; } > "$r"
done
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=$APP_PKG
EOP
