#!/bin/bash
# Unpacks the AARs, links the app's and the AARs' resources with Debian's aapt against the API 29
# framework, compiles the generated R classes and puts every AAR's jars into target/classes.
set -euo pipefail
shopt -s nullglob
T=$1
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  if [ -d "$d/res" ]; then   # aapt v1 does not know aapt2's shorthand <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id /<item type="id" /g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ] || [ ! -e "$d/R.txt" ]; then   # library code uses an R class of its own
    pkgs+=($(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  fi
done
rm -rf "$T/gen" && mkdir -p "$T/gen" "$T/classes"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$T/gen" -name '*.java')
for j in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do
  unzip -qo "$j" -d "$T/classes"
done
