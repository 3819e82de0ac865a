#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that maven-dependency-plugin copied to target/aars,
# makes the R classes and the resource apk with Debian's aapt, tells Robolectric where they are, and
# makes the certificate of the site stand-in (stubs/site) with its truststore.
set -euo pipefail
t=target
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools $t/site
res=(-S src/main/res) packages=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  if [ -d "$d/res" ]; then
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F $t/app.ap_ -J $t/generated-sources/r --custom-package com.synera
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.synera
PROPS
if [ ! -f $t/site/truststore.p12 ]; then
  keytool -genkeypair -keystore $t/site/keystore.p12 -storepass changeit -alias site -keyalg RSA \
    -dname CN=travel-portal.example -validity 3650 \
    -ext SAN=dns:travel-portal.example,dns:shop-host.example,dns:ipapi.co
  keytool -exportcert -keystore $t/site/keystore.p12 -storepass changeit -alias site -file $t/site/site.crt
  keytool -importcert -noprompt -keystore $t/site/truststore.p12 -storepass changeit -alias site -file $t/site/site.crt
fi
