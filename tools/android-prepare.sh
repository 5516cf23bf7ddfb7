#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs, makes R and the resource
# package with aapt, copies the sources that build (all but build-excludes.txt) and writes
# the Kotlin compiler's arguments. Usage: android-prepare.sh <target dir>
set -euo pipefail
top="$(cd "$(dirname "$0")/.." && pwd)"
target="$1"
res="$top/src/main/res"
framework=/usr/share/android-framework-res/framework-res.apk

# AAR classes: one folder for kotlinc, target/classes for javac and surefire.
for scope in main test; do
  out="$target/aar-classes/$scope"
  mkdir -p "$out" "$target/aar/$scope"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$scope/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
      done
      rm -rf "$out/META-INF"
    fi
  done
done
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"
cp -r "$target/aar-classes/main/." "$target/classes/"

# R classes and the resource package; the app's res comes first, so its values win.
res_args=(-S "$res")
packages="com.renvafen.common:com.renvafen.library"
for dir in "$target"/aar/main/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" \
  "${assets[@]}" -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.priratec.hundredmetres
PROPS

# The sources that build: src/main/java and stubs/, less the files in build-excludes.txt.
rm -rf "$target/src" && mkdir -p "$target/src"
excludes=$(grep -v '^\s*#' "$top/build-excludes.txt" | sed '/^\s*$/d' || true)
roots=(src/main/java)
[ -d "$top/stubs" ] && roots+=(stubs)
(cd "$top" && find "${roots[@]}" -type f \( -name '*.kt' -o -name '*.java' \)) |
  grep -vxF -f <(printf '%s\n' "$excludes") | while read -r file; do
    case "$file" in src/main/java/*) rel="${file#src/main/java/}" ;; *) rel="${file#stubs/}" ;; esac
    mkdir -p "$target/src/$(dirname "$rel")" && cp "$top/$file" "$target/src/$rel"
  done

cp_line="$target/aar-classes/main:$(cat "$target/compile.classpath"):$target/tools/android-all.jar"
cat > "$target/kotlinc.args" <<ARGS
-no-stdlib
-no-reflect
-jvm-target 1.8
-nowarn
-d "$target/classes"
-classpath "$cp_line"
-Xplugin=$target/tools/kotlin-android-extensions.jar
-P plugin:org.jetbrains.kotlin.android:package=com.priratec.hundredmetres
-P "plugin:org.jetbrains.kotlin.android:variant=main;$res"
-Xskip-metadata-version-check
-Xnullability-annotations=@android.annotation:warn
-Xnullability-annotations=@android.support.annotation:ignore
"$target/src"
"$target/generated-sources/r"
ARGS
