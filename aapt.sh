#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven puts no AAR on a class path: this unzips each AAR's classes.jar
# into target/classes (androidx.test's into target/test-classes), then Debian's aapt compiles the app's and
# the libraries' resources into target/resources.ap_ and writes R classes for the libraries only.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/aapt
rm -rf aar-unpacked && mkdir aar-unpacked
resources=() packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # The committed androidx.cardview.R stays as it is.
    [ "$package" != androidx.cardview ] && packages+=("$package")
done
for aar in test-aar/*.aar; do
    unzip -q -o -p "$aar" classes.jar > aar-unpacked/test-classes.jar
    unzip -q -o aar-unpacked/test-classes.jar -d test-classes
done
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S ../src/main/res "${resources[@]}" -J generated-sources/aapt \
    --custom-package "${packages[0]}" --extra-packages "$extra" -F resources.ap_
