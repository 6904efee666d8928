#!/bin/bash
# Runs aapt over the app's resources and the AARs' (libs/target/aar-res): the R classes of the
# app's own packages and of the AARs, and the resource APK that Robolectric loads.
set -e
app=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$app")
out=$app/target
mkdir -p "$out/generated-sources/r"
res=(-S "$root/src/main/res")
for dir in "$root"/libs/target/aar-res/*/; do res+=(-S "$dir"); done
assets=()
if [ -d "$root/src/main/assets" ]; then assets=(-A "$root/src/main/assets"); fi
own=com.allevio.module_common_business:com.allevio.module_chat_room:com.allevio.module_main_home:com.dratavia.uikit:com.dratavia.commonlib:com.dratavia.basiclib
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$own:$(paste -sd: "$root/libs/target/aar-res/packages")" -F "$out/resources.ap_"
