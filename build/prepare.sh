#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AndroidX AARs onto the class path, makes R.java and the
# resource package with Debian's aapt, and builds the native engine's stand-in (stubs/native) with gcc.
set -euo pipefail
T=${1:-target}
rm -rf "$T/aar-x"; mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/native"
res_args=(); pkgs=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar-x/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$T/test-classes"; [ -f "$T/aars/main/$name.aar" ] && dest="$T/classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [ -f "$T/aars/main/$name.aar" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)"( */>|></id>)#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app.ap_"
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
for src in stubs/native/*.c; do
  [ -e "$src" ] || continue
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" "$src" -o "$T/native/lib$(basename "$src" .c).so"
done
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com.pelvavio.hdred\n' "$(readlink -f "$T/app.ap_")" \
  > "$T/test-classes/com/android/tools/test_config.properties"
