#!/usr/bin/env bash
# Unpacks the AARs, makes R for the app and each library with aapt, and tells Robolectric where the
# app's merged manifest and resources are. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  # material is needed for its classes only (see shared notes)
  case "$name" in material-*) continue;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $T/resources.ap_)
android_custom_package=global.ontrack.ontrackpersonal
EOP
# A self-signed localhost certificate for the replacement server in stubs/server, and a trust store
# holding it that runs and tests hand to the app's JVM.
if [ ! -f $T/stub-server.p12 ]; then
  keytool -genkeypair -keystore $T/stub-server.p12 -storetype PKCS12 -storepass changeit -alias localhost \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 2>/dev/null
  keytool -exportcert -keystore $T/stub-server.p12 -storepass changeit -alias localhost -file $T/stub-server.cer 2>/dev/null
  keytool -importcert -noprompt -keystore $T/stub-trust.p12 -storetype PKCS12 -storepass changeit -alias localhost -file $T/stub-server.cer 2>/dev/null
fi
