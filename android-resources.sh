# Run by Maven (exec-maven-plugin) before the compiler: makes what Android's build would make for the plug-in.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-classes gen res && mkdir -p aar-classes gen classes res
# The classes of every AAR on the test class path; Play services' also for the compiler.
for aar in aar/*.aar; do
  unzip -qo "$aar" classes.jar -d tmp
  unzip -qo tmp/classes.jar -d aar-classes
  case "$aar" in aar/play-services-base-* | aar/play-services-basement-*)
    unzip -qo tmp/classes.jar -d classes
    unzip -qo "$aar" 'res/*' -d "res/${aar#aar/}" ;;
  esac
done
# The manifest and Play services' resources, packaged as on a device; their R classes for the tests.
aapt package -f -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $(printf -- '-S %s/res ' res/*) --auto-add-overlay \
  --extra-packages com.google.android.gms.base:com.google.android.gms.common -m -J gen -F app.apk
javac -nowarn -d aar-classes $(find gen -name R.java)
mkdir -p aar-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.lorralor.GuardianOfDragon\n' \
  "$(cd ../src/main && pwd)/AndroidManifest.xml" "$PWD/app.apk" > aar-classes/com/android/tools/test_config.properties
