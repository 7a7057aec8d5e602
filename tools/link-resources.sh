#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar (Maven puts no AAR on a class path), then aapt links the app's resources with theirs
# into R and the resource APK that Robolectric loads (named in test_config.properties).
set -e
T=target A=target/aar G=target/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $G
res=() pkgs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for f in $A/$kind/*.aar; do
    d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
    unzip -qo $d/classes.jar -d $out -x 'META-INF/*' || [ $? = 11 ]  # support-v4's own jar is empty
    [ $kind = main ] || continue
    [ -d $d/res ] && res+=(-S $d/res)
    [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $G --extra-packages $extra -F $T/resources.ap_
rm -f $G/com/ixsato/AFC/Manifest.java  # the app keeps its own Manifest.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ixsato.AFC\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
