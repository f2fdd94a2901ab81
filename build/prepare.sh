#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, makes R with Debian's aapt,
# writes Robolectric's test config, and makes the localhost certificate for the server stand-in.
# Usage: build/prepare.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1; FRAMEWORK=$2
mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r" "$B/tls"
res=(-S src/main/res); pkgs=()
for aar in "$B"/aars/*.aar; do
  d="$B/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$B/classes" -x 'META-INF/*' 2>/dev/null || true
  fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FRAMEWORK" -J "$B/generated-sources/r" -F "$B/app.ap_" --extra-packages "$extra"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$B/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.elrono.book
PROPS
if [ ! -f "$B/tls/trust.p12" ]; then
  keytool -genkeypair -keystore "$B/tls/server.p12" -storetype PKCS12 -storepass changeit -alias localhost \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
  keytool -exportcert -keystore "$B/tls/server.p12" -storepass changeit -alias localhost -file "$B/tls/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$B/tls/trust.p12" -storetype PKCS12 -storepass changeit -alias localhost \
    -file "$B/tls/server.crt" >/dev/null 2>&1
fi
