#!/usr/bin/env bash
# Unpacks the AndroidX and Material AARs that Maven copied to target/aar, puts their classes on the
# class path (target/classes), compiles their resources with the app's through Debian's aapt into
# target/res.apk and the libraries' R classes into target/gen, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/gen"
res=() packages=()
for aar in "$T"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] || continue
  # aapt v1 rejects <id name=, format= on redeclared android: attributes, and @id/ before +id.
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  res+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I "$FRAMEWORK" -J "$T/gen" -F "$T/res.apk" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The checked-in R.java is the app's R; aapt's ids equal it through res/values/public.xml.
rm -f "$T/gen/com/example/autosms/R.java"
mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/res.apk" \
  "$PWD/src/main/AndroidManifest.xml" > "$T/classes/com/android/tools/test_config.properties"
