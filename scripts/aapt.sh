#!/bin/bash
# Run by Maven in generate-sources: unpacks the classes of each AAR listed in target/aars.txt
# into target/classes, links the app's and the AARs' resources with aapt into
# target/resources.apk, and writes R for the app and for each library package with resources.
# androidx.cardview gets none: its R is in src/main/java.
set -e
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/aars $target/classes $target/generated-sources/r $target/test-classes/com/android/tools
res_args=()
packages=()
for aar in $(tr ':' '\n' < $target/aars.txt); do
    dir=$target/aars/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qq -o "$dir/classes.jar" -x 'module-info.class' 'META-INF/versions/*' -d $target/classes 2>/dev/null || [ $? -eq 11 ]
        fi
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    if [ -s "$dir/R.txt" ] && [ "$package" != androidx.cardview ]; then
        packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -J $target/generated-sources/r -F $target/resources.apk
echo "android_resource_apk=$(pwd)/$target/resources.apk" > $target/test-classes/com/android/tools/test_config.properties
