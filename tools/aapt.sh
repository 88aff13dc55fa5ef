#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# maven-dependency-plugin:build-classpath wrote <aars>/main.list (compile+runtime-scope
# .aar files) and <aars>/test.list (test-scope .aar files), ':'-separated.
#  1. explodes each X.aar into <aars>/main/X/ or <aars>/test/X/ (fresh every run);
#  2. extracts classes.jar (+ libs/*.jar) of main aars into target/classes and of test
#     aars into target/test-classes, so javac and surefire see them with no classpath hacks;
#  3. runs Debian's aapt (v1) over src/main/res + every main aar's res/, writing R.java for
#     the app package and for every aar package (--extra-packages), and a resource apk
#     (resources.arsc, binary manifest, res/) that Robolectric loads;
#  4. adds src/main/assets to that package.
set -euo pipefail

src_main=$1      # src/main (AndroidManifest.xml, res/, assets/)
aars=$2          # target/aars (main.list, test.list)
framework=$3     # /usr/share/android-framework-res/framework-res.apk (API 29)
r_dir=$4         # generated R.java root
res_apk=$5       # resource apk to write
classes=$6       # target/classes
test_classes=$7  # target/test-classes

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "missing $framework: apt-get install android-framework-res" >&2; exit 1; }

explode() { # $1 = list file, $2 = destination of exploded aars, $3 = class dir
  rm -rf "$2"; mkdir -p "$2" "$3"
  local list a d j
  list=$(cat "$1" 2>/dev/null || true)
  IFS=: read -r -a files <<< "$list"
  for a in "${files[@]}"; do
    [ -n "$a" ] || continue
    d="$2/$(basename "$a" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$a")            # jar is in every JDK; unzip may not be installed
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$3" && jar xf "$j"); fi
    done
  done
}
explode "$aars/main.list" "$aars/main" "$classes"
explode "$aars/test.list" "$aars/test" "$test_classes"

res_args=()
packages=()
for d in "$aars"/main/*/; do
  [ -d "${d}res" ] && res_args+=(-S "${d}res")
  if [ -s "${d}R.txt" ]; then           # aar has resources -> its classes use <its package>.R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")

rm -rf "$r_dir"; mkdir -p "$r_dir" "$(dirname "$res_apk")"

# -S order = priority: the app's res first, then the libraries.
set -x
aapt package -f -m \
  -M "$src_main/AndroidManifest.xml" \
  -S "$src_main/res" "${res_args[@]}" \
  -I "$framework" \
  --auto-add-overlay \
  "${extra[@]}" \
  -J "$r_dir" \
  -F "$res_apk"
set +x

# aapt v1 refuses asset names outside ASCII (the voice prompts have Chinese names), so the assets
# go into the package with jar instead, stored uncompressed as aapt stores sound files.
if [ -d "$src_main/assets" ]; then
  jar --update --no-compress --file "$res_apk" -C "$src_main" assets
fi
