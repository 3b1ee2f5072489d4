#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes onto the class paths, res for aapt), then has Debian's aapt
# make R for the app and the libraries and the resources apk that Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
work=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$work"
resdirs=() packages=()
for scope in compile provided runtime test; do
  [ -d "$aars/$scope" ] || continue
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar); out=$work/$name
    if [ ! -d "$out" ]; then
      mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
      for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
      done
      if [ -d "$out/res" ]; then  # aapt 1 reads neither <id name=""/> nor android:lStar (API 31)
        find "$out/res" -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g; s/android:lStar/android_lStar/g' {} +
        grep -rq 'name="android_lStar"' "$out/res" && ! grep -rq '<attr name="android_lStar" format' "$out/res" \
          && sed -i -E '0,/<attr name="android_lStar"\/>/s//<attr name="android_lStar" format="float"\/>/' $(grep -rl '<attr name="android_lStar"/>' "$out/res" | head -1)
      fi
    fi
    [ "$scope" = test ] && continue
    if [ -d "$out/res" ]; then resdirs+=(-S "$out/res"); fi
    pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    case "$pkg" in androidx.cardview|com.google.android.play.core) continue ;; esac
    if [ -s "$out/R.txt" ]; then packages+=("$pkg"); fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
[ -d "$base/src/main/res" ] && resdirs=(-S "$base/src/main/res" "${resdirs[@]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garrirex.messenger
PROPS
