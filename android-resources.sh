#!/usr/bin/env bash
# Puts the androidx AARs' classes into target/classes and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/aar target/generated-sources/r
for aar in target/dependency/*.aar; do
  unzip -qo "$aar" classes.jar -d target/aar && unzip -qo target/aar/classes.jar -d target/classes
done
# Debian's aapt knows API 29 at most: the splash screen's API 31 values stay out, and so does the
# API 30 foreground service type, which Robolectric reads from the manifest itself.
sed 's/ android:foregroundServiceType="[a-z]*"//' src/main/AndroidManifest.xml > target/AndroidManifest.xml
rm -rf target/aar/res && unzip -qo target/dependency/core-splashscreen-*.aar 'res/*' -x 'res/values-v31/*' -d target/aar
aapt package -f -m -J target/generated-sources/r -M target/AndroidManifest.xml -S src/main/res -S target/aar/res \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --auto-add-overlay \
  --extra-packages androidx.core.splashscreen:androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
