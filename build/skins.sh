#!/usr/bin/env bash
# Makes the skin packages that ChangeColorActivity loads (SkinPkgManager reads a package archive
# and its colours by name): skin_black.apk, skin_violet.apk, skin_white.apk in the directory given,
# placeholders holding just the colours the app reads from a skin, each in its own colours.
set -euo pipefail
OUT=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
for skin in black:#FFFFFF:#202020 violet:#FFFFFF:#5B2A86 white:#202020:#F4F4F4; do
  IFS=: read -r name font bg <<< "$skin"
  src=$OUT/src/$name
  mkdir -p "$src/res/values"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.galsaza.skin.%s"><application android:hasCode="false"/></manifest>\n' "$name" > "$src/AndroidManifest.xml"
  printf '<resources><color name="color_font_default">%s</color><color name="color_content_bg">%s</color></resources>\n' "$font" "$bg" > "$src/res/values/colors.xml"
  aapt package -f -M "$src/AndroidManifest.xml" -S "$src/res" -I "$FRAMEWORK" -F "$OUT/skin_$name.apk"
done
