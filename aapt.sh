#!/bin/bash
# Puts the classes of the AARs Maven copied to target/aars on the class path, links the resources
# with aapt into target/app.apk and R into target/gen, and tells Robolectric where both are.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes/com/android/tools $t/gen
res=() pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/gen \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/app.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/app.apk" > $t/classes/com/android/tools/test_config.properties
