#!/usr/bin/env bash
# generate-sources: unpacks the AARs, runs Debian's aapt (1) over the app's and the AARs'
# resources, writes R for the app, the SDK and each AAR package, and Robolectric's test config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"

unpack() { # $1 = folder of AARs (repository layout), $2 = classes folder
  [ -d "$1" ] || return 0
  find "$1" -name '*.aar' | sort | while read -r aar; do
    name=$(basename "$aar" .aar); dir="$t/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        find "$dir/res" -name '*.xml' -exec sed -i -E -e 's#\s*android:lStar="[^"]*"##g' \
          -e '/<item name="android:lStar"/d' -e '/<attr name="android:lStar"/d' {} +
      fi
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qn "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
  done
}
unpack "$t/aar-files" "$t/classes"
unpack "$t/aar-test-files" "$t/test-classes"

# assets: the app's first, then each AAR's
rm -rf "$t/assets"; mkdir -p "$t/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/assets/"
for a in "$t"/aar/*/assets; do [ -d "$a" ] && cp -rn "$a/." "$t/assets/"; done

res_args=(-S "$base/src/main/res")
for r in "$t"/aar/*/res; do [ -d "$r" ] && res_args+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" -A "$t/assets" \
  -J "$t/generated-sources/r" --extra-packages com.ixdevik.blockid.sdk \
  --output-text-symbols "$t" -F "$t/app-res.apk"

# an R for each AAR package, with the app's values
for d in "$t"/aar/*; do
  [ -f "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] || continue
  out="$t/generated-sources/r/${pkg//.//}/R.java"
  [ -f "$out" ] && [ "$out" -nt "$t/R.txt" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; next }
    { key = $2 " " $3; if (key in val && !(key in seen)) { seen[key] = 1; ty[$2] = ty[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " val[key] ";\n" } }
    END { print "package " pkg ";\npublic final class R {"; for (k in ty) print "  public static final class " k " {\n" ty[k] "  }"; print "}" }
  ' "$t/R.txt" "$d/R.txt" > "$out"
done

# the native library MainApplication loads first: its name is a hidden string, so the stand-in
# (stubs/native) is built under the placeholder that strings.StringLookup gives for its key
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$t/native"
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$t/native/lib-0000140792401872491.so" "$base/stubs/native/devicechecks.c"
# the capture library's three native libraries, under their own names
for lib in catfishAirSegmentor catfishAirDocumentCapture opencv_java3; do
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$t/native/lib$lib.so" "$base/stubs/native/$lib.c"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app-res.apk
android_custom_package=com.ixdevik.kernel.blockid
CFG
