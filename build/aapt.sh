#!/usr/bin/env bash
# app module, generate-sources phase (exec-maven-plugin), run from the module's base dir.
#   $1 app package   $2 framework res for -I (apk, or dir with resources.arsc + AndroidManifest.xml)
#   $3 dir of unpacked AARs (android-libs/target/aar)   $4 the app's src/main (manifest, res, assets)
# Produces target/generated-sources/aapt (R.java for the app and every library package),
# target/aapt/resources.ap_, and com/android/tools/test_config.properties for Robolectric.
# Needs Debian's aapt package (apt-get install -y aapt).
set -euo pipefail
PKG="$1"; FW="$2"; AARS="$3"; SRC="$4"
BASE="$(pwd)"; T="$BASE/target"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt" >&2; exit 1; }
[ -e "$FW" ] || { echo "framework resources $FW missing" >&2; exit 1; }

# The app's res dir first (highest priority); each AAR's res dir is an overlay.
res_args=(-S "$SRC/res")
extra=()
for d in "$AARS"/*/; do
  # an R class for every library whose R.txt is not empty (its classes may use it)
  if [ -s "$d/R.txt" ] || { [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; }; then
    p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    [ -n "$p" ] && [ "$p" != "$PKG" ] && extra+=("$p")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
extra_csv="$(IFS=:; echo "${extra[*]:-}")"

gen="$T/generated-sources/aapt"
rm -rf "$gen" "$T/aapt"; mkdir -p "$gen" "$T/aapt/assets"
if [ -d "$SRC/assets" ]; then cp -r "$SRC/assets/." "$T/aapt/assets/"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$SRC/AndroidManifest.xml" \
  "${res_args[@]}" -A "$T/aapt/assets" \
  -I "$FW" \
  -J "$gen" \
  ${extra_csv:+--extra-packages "$extra_csv"} \
  -F "$T/aapt/resources.ap_"

cfg="$T/generated-test-resources/aapt/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOP
android_merged_manifest=$SRC/AndroidManifest.xml
android_resource_apk=$T/aapt/resources.ap_
android_merged_assets=$T/aapt/assets
android_custom_package=$PKG
EOP
echo "aapt: R for $PKG and ${#extra[@]} library packages"
