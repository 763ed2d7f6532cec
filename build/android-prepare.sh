#!/usr/bin/env bash
# Prepares an Android (AAR-using) Maven build without Gradle:
#  1. unpacks every AAR that maven-dependency-plugin copied into TARGET/aar-files (main) and
#     TARGET/aar-test-files (test only) into TARGET/aar/<name>/ ;
#  2. puts the AARs' classes.jar + libs/*.jar contents into TARGET/classes (main AARs) or
#     TARGET/test-classes (test AARs): output dirs are on kotlinc's, javac's and surefire's class path;
#  3. runs aapt over src/main/res + every AAR's res/: R.java for the app package and for every
#     library package (--extra-packages) into TARGET/generated-sources/r, and the resource APK
#     TARGET/android/resources.ap_ that Robolectric loads (binary resources).
# usage: android-prepare.sh MANIFEST APP_RES TARGET [EXTRA_PACKAGES]
#  EXTRA_PACKAGES: colon-separated packages that get an R class from APP_RES too
set -euo pipefail
manifest=$1 app_res=$2 target=$3 own_extra=${4:-}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen_dir=$target/generated-sources/r
apk=$target/android/resources.ap_
aar_dir=$target/aar

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install -y unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() { # $1 = folder of .aar files, $2 = class output folder
  local src=$1 out=$2 aar name d j
  mkdir -p "$aar_dir" "$out"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d=$aar_dir/$name
    if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      # aapt2-built AARs may re-declare framework attrs with a format inside <declare-styleable>
      # (<attr format="float" name="android:alpha"/>); aapt 1 rejects that: drop the format.
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
          -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
      fi
      touch "$d/.unpacked"
    fi
    # -o keeps the archive's timestamps, so javac's stale checks are not disturbed
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
  done
  return 0
}
extract "$target/aar-files" "$target/classes"
extract "$target/aar-test-files" "$target/test-classes"

# aapt, unless its outputs are newer than every input
if [ -f "$apk" ] && [ -d "$gen_dir" ] && [ -z "$(find "$app_res" "$manifest" "$target/aar-files" -newer "$apk" -print -quit)" ]; then
  echo "aapt: up to date"; exit 0
fi
res_args=(-S "$app_res")
packages=()
[ -n "$own_extra" ] && packages+=("$own_extra")
for d in "$aar_dir"/*/; do
  d=${d%/}
  [ -f "$target/aar-files/$(basename "$d").aar" ] || continue   # main AARs only
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # every library gets an R class (as with Gradle), even one without res/ of its own
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
assets=$(dirname "$manifest")/assets
[ -d "$assets" ] && res_args+=(-A "$assets")
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen_dir"; mkdir -p "$gen_dir" "$(dirname "$apk")"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$manifest" -I "$framework" "${res_args[@]}" \
  --extra-packages "$extra" -J "$gen_dir" -F "$apk"
