#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars/{main,test}, runs Debian's aapt (v1) over the
# app's res and every AAR's res (making R for com.belbelor and each library package, and
# target/resources.ap_ for Robolectric), and puts each AAR's classes on the class path:
# target/classes for main AARs, target/test-classes for test AARs.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$T/aar" "$GEN"
mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes"
res_args=() packages=()

unpack() { # $1 aar file, $2 classes dir
  local name d pkg
  name=$(basename "$1" .aar); d=$T/aar/$name
  mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$1")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j" && rm -rf META-INF/MANIFEST.MF)
  done
  [ -d "$d/res" ] || return 0
  # aapt v1 rewrites: <id name> to <item type="id">, no format on android: attrs in styleables
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
  # declare every id of R.txt that the AAR's values don't declare
  if [ -s "$d/R.txt" ]; then
    local declared; declared=$(cat "$d"/res/values*/*.xml 2>/dev/null | grep -oE 'type="id" name="[^"]+"' | sed -E 's/.*name="([^"]+)"/\1/' | sort -u || true)
    { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
      awk '$2=="id"{print $3}' "$d/R.txt" | sort -u | comm -23 - <(echo "$declared") | sed 's#.*#<item type="id" name="&"/>#'
      echo '</resources>'; } > "$d/res/values/zz_ids.xml.tmp"
    mkdir -p "$d/res/values"; mv "$d/res/values/zz_ids.xml.tmp" "$d/res/values/zz_ids.xml"
    pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="([^"]+)"/\1/')
    packages+=("$pkg")
  fi
  res_args+=(-S "$d/res")
}

for a in $T/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in $T/aars/test/*.aar; do # test scope holds the main AARs too
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

# stand-ins that bring their own resources (stubs/res/<package>)
for s in stubs/res/*; do
  [ -d "$s" ] || continue
  res_args+=(-S "$s"); packages+=("$(basename "$s")")
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}" | tr ':' '\n' | sort -u | grep -v '^com.belbelor$' | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" -J "$GEN" --extra-packages "$extra" -F $T/resources.ap_
