#!/bin/bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR to target/aar/{main,test}/*.aar.
#  0. unzip each AAR; its classes.jar (+ libs/*.jar) -> target/classes (main) / target/test-classes (test-only AARs)
#  1. src/main/java less the files named in excluded-sources.txt -> target/app-src (what is compiled)
#  2. library res + app res -> sanitized copies in target/res (aapt v1 / API 29 compatible)
#  3. aapt v1 -> target/generated-sources/r/**/R.java (app + every library package) and target/resources.ap_
#  4. com.mingle.twine.BuildConfig from the pom's properties; data-binding classes from the layouts
#  5. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
APP_PKG=${APP_PKG:?}; EXTRA_PKGS=${EXTRA_PKGS:-}
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
G=$T/generated-sources/r
rm -rf "$T/res" "$G" "$T/resources.ap_" "$T/app-src" "$T/classes" "$T/test-classes"   # no class of an earlier build may stand in for a left-out source
mkdir -p "$T/res" "$G" "$T/classes" "$T/test-classes/com/android/tools"

for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in "$T"/aar/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  done
  for j in "$T"/aar/$scope/*/classes.jar "$T"/aar/$scope/*/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  rm -f "$out/module-info.class"          # a module descriptor in an output dir would make javac treat it as a module
done

cp -al src/main/java "$T/app-src"
while read -r path reason; do
  case "$path" in ''|'#'*) continue;; esac
  [ -e "$path" ] || { echo "excluded-sources.txt: no such file: $path" >&2; exit 1; }
  rm -f "$T/app-src/${path#src/main/java/}"
done < excluded-sources.txt

RES=("$T/res/app"); PKGS=()
cp -r src/main/res "$T/res/app"
for d in "$T"/aar/main/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] && { cp -r "$d/res" "$T/res/$n"; RES+=("$T/res/$n"); }
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
[ -n "$EXTRA_PKGS" ] && PKGS+=(${EXTRA_PKGS//:/ })
perl scripts/sanitize-res.pl "$FW" "${RES[@]}"

S=(); for r in "${RES[@]}"; do S+=(-S "$r"); done      # first -S wins: app res overrides libraries
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" --custom-package "$APP_PKG" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  "${S[@]}" "${ASSETS[@]}" -J "$G" -F "$T/resources.ap_"

mkdir -p "$G/com/mingle/twine"
cat > "$G/com/mingle/twine/BuildConfig.java" <<JAVA
package com.mingle.twine;

public final class BuildConfig {
  public static final boolean DEBUG = $BC_DEBUG;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final boolean DEV_MODE = $BC_DEV_MODE;
  public static final boolean ENABLE_USER_TRACKING = $BC_ENABLE_USER_TRACKING;
  public static final boolean IS_STAGING = $BC_IS_STAGING;
  public static final boolean SHOW_TRACKING_OVERLAY = $BC_SHOW_TRACKING_OVERLAY;
  public static final String BASE_URL = "$BC_BASE_URL";
  public static final String INBOX_URL = "$BC_INBOX_URL";
  public static final String PUSHER_HOST = "$BC_PUSHER_HOST";
  public static final int PUSHER_PORT = $BC_PUSHER_PORT;
  public static final boolean PUSHER_USE_TLS = $BC_PUSHER_USE_TLS;
  public static final String GIPHY_URL = "$BC_GIPHY_URL";
}
JAVA
python3 scripts/gen-bindings.py src/main/res/layout "$T/app-src" "$G"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-build: $(ls "$T"/aar/main/*.aar | wc -l) AARs, ${#PKGS[@]} R packages"
