#!/usr/bin/env bash
# Unpacks the support-library AARs (classes to target/classes, res to aapt) and makes R with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; U=$T/aar; mkdir -p $U $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pk=()
for a in $T/aars/*.aar; do
  d=$U/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && unzip -qo "$OLDPWD/$a"); fi
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qqo "../../$d/classes.jar" -x "META-INF/*" || [ $? = 11 ])
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jallatra.heart
P
