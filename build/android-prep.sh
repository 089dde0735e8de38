#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the aars that Maven copied into
# target/aars (their classes into target/classes, androidx.test's into target/test-classes),
# makes R with Debian's aapt from res/, the manifest and the aars' resources (the package also
# carries assets/, where Robolectric's AssetManager finds them), and writes the
# properties file with which Robolectric finds the resources and the manifest.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar" "$T/generated-sources/r" res
res_args=()
pkgs=(mimerel.smartService com.baidu.duer.libcore com.actionbarsherlock)
for aar in "$T"/aars/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  dest=$T/classes
  case $name in androidx.test.*) dest=$T/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit 11: the jar holds nothing outside META-INF
    [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" -M AndroidManifest.xml -S res "${res_args[@]}" -A assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$PWD/$T/resources.ap_" "$PWD/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
bash build/skins.sh "$T/skins"
