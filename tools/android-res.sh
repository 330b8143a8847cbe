#!/bin/bash
# Android resource step for a plain-Maven + Robolectric build (no Android SDK).
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin
# (copy-dependencies, includeTypes=aar) has copied every AAR dependency into
# target/aar/ (compile/runtime scope) and target/aar-test/ (test scope).
#
#   android-res.sh <basedir> <build-dir>
#
# It:
#  0. unzips each AAR into target/aar-unpacked/<name>/ (and aar-test-unpacked/);
#  1. extracts each AAR's classes.jar (and libs/*.jar) into target/classes
#     (test-scope AARs, e.g. androidx.test:monitor, into target/test-classes);
#  2. runs Debian's aapt on the app's res/ + every AAR's res/ and assets/,
#     writing R.java for the app package and for every AAR package (its
#     manifest's package attribute) to target/generated-sources/r and the
#     binary resource apk to target/android/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

BASE=$(cd "$1" && pwd)
T=$(mkdir -p "$2" && cd "$2" && pwd)
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
AAR_DIR=$T/aar-unpacked
AAR_TEST_DIR=$T/aar-test-unpacked
GEN=$T/generated-sources/r
OUT=$T/android
CLASSES=$T/classes
TEST_CLASSES=$T/test-classes

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-res.sh: '$tool' not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# 0. unzip the AARs
unpack_aars() { # <dir-of-.aar-files> <dest>
  rm -rf "$2" && mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$2/$name"
  done
}
unpack_aars "$T/aar" "$AAR_DIR"
unpack_aars "$T/aar-test" "$AAR_TEST_DIR"

# 1. AAR classes onto the class paths
extract_classes() { # <aar-root> <dest>
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for jar in "$1"/*/classes.jar "$1"/*/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
  return 0
}
extract_classes "$AAR_DIR" "$CLASSES"
extract_classes "$AAR_TEST_DIR" "$TEST_CLASSES"

# 2. aapt: app res first (highest priority), then each library's res/ as overlay
APP_PKG=$(manifest_package "$MANIFEST")
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
EXTRA=""
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ] && ASSET_ARGS+=(-A "$d/assets")
  # an R class is needed for every library that has resources (its R.txt is non-empty)
  if [ -s "$d/R.txt" ]; then
    p=$(manifest_package "$d/AndroidManifest.xml")
    case ":$EXTRA:$APP_PKG:" in *":$p:"*) ;; *) EXTRA="$EXTRA:$p" ;; esac
  fi
done
EXTRA=${EXTRA#:}

rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_"
# aapt also writes <pkg>/Manifest.java when the manifest declares <permission>s;
# the project may have its own Manifest class, so drop the generated ones.
find "$GEN" -name Manifest.java -delete

# 3. Robolectric's build-system config (read by org.robolectric.internal.DefaultManifestFactory)
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh: R for $APP_PKG${EXTRA:+:$EXTRA}; resources in $OUT/resources.ap_"
