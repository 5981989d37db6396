#!/bin/bash
# Android resource step, run by Maven (exec-maven-plugin) at generate-sources, after target/aars/ is filled:
#  1. unpacks each AAR: its classes.jar into target/classes (javac and Robolectric see them there),
#     its res/ (with <id name="x"/> rewritten as <item type="id" name="x"/>, which Debian's aapt needs)
#  2. runs Debian's aapt over src/main/res + every AAR's res: R.java for the app and each library
#     package into target/generated-sources/r, and the resource apk target/resources.ap_
#  3. writes com/android/tools/test_config.properties (read by Robolectric) into target/test-classes
set -euo pipefail
BASE=$(cd "$(dirname "$0")/.." && pwd)
T=$BASE/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || { echo "need Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S "$BASE/src/main/res")
pkgs=()
for aar in "$T"/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    if [ ! "$d/.unpacked" -nt "$aar" ]; then   # once per AAR version (other builds may run alongside)
        rm -rf "$d"; unzip -qo "$aar" -d "$d"
        [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        touch "$d/.unpacked"
    fi
    stamp=$T/classes/META-INF/aars/$(basename "$aar")
    if [ -f "$d/classes.jar" ] && [ ! "$stamp" -nt "$aar" ]; then
        unzip -qo "$d/classes.jar" -d "$T/classes" && mkdir -p "${stamp%/*}" && touch "$stamp"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
done

assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_.$$"
mv -f "$T/resources.ap_.$$" "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.brarolia.xzpcj
PROPS
