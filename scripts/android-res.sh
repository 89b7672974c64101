#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class path (main AARs into
# target/classes, test-only ones into target/test-classes), builds the app's resources with Debian's
# aapt (every AAR's resources merged, each library given its R class) and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"
res=()
pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-x/$name"
  unzip -qo "$aar" -d "$dir"
  out="$t/test-classes"
  [ -f "$t/aar/main/$name.aar" ] && out="$t/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then
    # Android 10's aapt reads neither <id name=".."/> nor the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\s*\/>/d' {} +
    res+=(-S "$dir/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_" -J "$t/generated-sources/aapt" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is the hand-written src/main/java/com/solmevia/client/R.java (its ids pinned by public.xml).
rm -f "$t/generated-sources/aapt/com/solmevia/client/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.solmevia.client
PROPS
