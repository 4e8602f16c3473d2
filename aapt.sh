#!/usr/bin/env bash
# Unpacks each AAR that Maven resolved (target/aars.txt, in Maven's order): its classes go to
# target/classes, and Debian's aapt makes R.java and target/app.ap_ from its res/ and the app's own.
set -eu
cd "$(dirname "$0")"
mkdir -p target/aar target/generated-sources/r
res=(-S src/main/res) pkgs=()
IFS=: read -ra aars < target/aars.txt || true
for aar in "${aars[@]}"; do
  d=target/aar/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -q "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then
    # aapt1 does not know the <id name="x"/> form
    grep -rlZ '<id name=' "$d/res" | xargs -0r sed -i 's/<id name=/<item type="id" name=/g'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J target/generated-sources/r -F target/app.ap_
