#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AAR libraries (their classes onto the class path),
# compiles all resources with aapt into R sources and target/resources.ap_, and tells Robolectric
# where the manifest and the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
gen=$t/generated-sources/r
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools "$gen"

unpack() {  # $1 = AAR file, $2 = classes dir; prints the unpacked folder
    local d=$t/aars/$(basename "$1" .aar)
    if [ ! -d "$d" ]; then
        unzip -q -o "$1" -d "$d"
        # aapt v1 rejects a format on re-declared framework attributes.
        [ -f "$d/res/values/values.xml" ] && sed -i -E 's/<attr format="[^"]*" (name="android:)/<attr \1/g' "$d/res/values/values.xml"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$2" > /dev/null 2>&1
    done
    echo "$d"
}

res=() pkgs=()
for aar in $(tr ':' ' ' < $t/aars-main.txt); do
    d=$(unpack "$aar" $t/classes)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $(tr ':' ' ' < $t/aars-test.txt); do
    grep -q "$aar" $t/aars-main.txt || unpack "$aar" $t/test-classes > /dev/null
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -I $fw \
    -S src/main/res "${res[@]}" -J "$gen" --extra-packages "$extra" -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.teltafen.nnect
EOF
