#!/bin/bash
# Run by exec-maven-plugin at generate-sources, as: android-res.sh <basedir> <left-out list>.
# First it links every file of src/main/java that the pom's left-out list does not name into
# target/sources, the build's source root (javac and kotlinc).
# Then, run, after maven-dependency-plugin copy-dependencies put
#   target/aars/*.aar       (compile/runtime scope AARs) and
#   target/aars-test/*.aar  (every scope; the ones not in target/aars are test-only, e.g. androidx.test:monitor).
# It makes:
#   target/aar-unpacked/<aar>/          each AAR unpacked (res/, AndroidManifest.xml, classes.jar, libs/)
#   target/classes, target/test-classes the AARs' classes.jar + libs/*.jar contents (so javac, kotlinc
#                                       and surefire all see them: the output dirs are on every class path)
#   target/generated-sources/r          R.java for the app package, for $EXTRA_APP_PACKAGES and for every
#                                       library package (same ids everywhere), compiled here into target/classes
#   target/resources.ap_                compiled resources + binary manifest, read by Robolectric through
#                                       com/android/tools/test_config.properties (android_resource_apk)
set -euo pipefail
cd "${1:-.}"
T=target
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_APP_PACKAGES=${EXTRA_APP_PACKAGES:-com.wandoujia.rpc:app}
SKIP_RES_REGEX=${SKIP_RES_REGEX:-^androidx\.}
MANIFEST=src/main/AndroidManifest.xml
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-unpacked

# the source tree: src/main/java less the left-out files
LEFT_OUT=$(printf '%s\n' ${2:-} | sort -u)
rm -rf $T/sources && mkdir -p $T/sources
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort |
  comm -23 - <(printf '%s\n' "$LEFT_OUT") | while read -r f; do
    mkdir -p "$T/sources/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$T/sources/$f"
  done

unzip_classes() { # $1 = jar, $2 = output dir; unzip exits 11 when only META-INF was in the jar
  local rc=0
  unzip -qo "$1" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip $1 failed ($rc)" >&2; exit 1; }
}

# $1 = dir holding *.aar, $2 = class output dir, $3 = dir whose AARs are skipped (already done)
unpack() {
  [ -d "$1" ] || return 0
  local a n d j stamp
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    if [ -n "${3:-}" ] && [ -f "$3/$n.aar" ]; then continue; fi
    d=$T/aar-unpacked/$n
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    fi
    stamp="$2/.aar-stamps/$n"
    if [ ! -f "$stamp" ] || [ "$a" -nt "$stamp" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip_classes "$j" "$2"
      done
      mkdir -p "$2/.aar-stamps"; touch "$stamp"
    fi
  done
  return 0
}
unpack $T/aars $T/classes
unpack $T/aars-test $T/test-classes $T/aars

# aapt: app res first (it wins), then every AAR's res as auto-added overlays
RES_ARGS=(-S src/main/res)
PKGS=("$EXTRA_APP_PACKAGES")
for a in $T/aars/*.aar; do
  [ -f "$a" ] || continue
  d=$T/aar-unpacked/$(basename "$a" .aar)
  # androidx twins of the support libraries (brought by firebase 20 / play-services 17) define the same
  # attrs -> aapt: 'Attribute "fontStyle" already defined with incompatible format'. Their res is left
  # out; their R classes are still generated (same names as in the support libraries).
  if [[ "$(basename "$a")" =~ $SKIP_RES_REGEX ]]; then :;
  elif [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)

# skip aapt + R compile when they are newer than every input
R_STAMP=$T/classes/.aar-stamps/R.compiled
if [ -f $T/resources.ap_ ] && [ -f $R_STAMP ] && \
   [ -z "$(find src/main/res $MANIFEST $T/aars "$0" -newer $R_STAMP -print -quit 2>/dev/null)" ]; then
  exit 0
fi
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M $MANIFEST \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J $T/generated-sources/r \
  --extra-packages "$EXTRA" \
  -F $T/resources.ap_

# compile the R classes here, once per aapt run, straight into target/classes: they are ~1 MB of source
# per package (80 MB for 74 packages), and as a Maven source root kotlinc and javac re-read all of it
# on every code change. javac and kotlinc find them on the class path (target/classes).
${JAVA_HOME:+$JAVA_HOME/bin/}javac --release ${R_JAVA_RELEASE:-8} -nowarn -encoding UTF-8 -implicit:none \
  -d $T/classes $(find $T/generated-sources/r -name R.java)
touch $R_STAMP
