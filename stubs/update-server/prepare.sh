#!/bin/sh
# Prepares the stand-in update server (UpdateServer.java) in TARGET/update-server: its key, a trust
# store that trusts it (the test JVM's javax.net.ssl.trustStore), and the folder it serves: www/
# with the app's resource APK (package com.norvabex) as the stable APK and Debian's framework-res.apk
# (package android) as the beta APK, which the app must refuse.
set -e
here=$(dirname "$0")
out="$1/update-server"
mkdir -p "$out/www"
cp -r "$here/www/." "$out/www/"
cp "$1/resources.ap_" "$out/www/swdav/norvabex-1.1.0-universal.apk"
cp /usr/share/android-framework-res/framework-res.apk "$out/www/swdav/norvabex-1.2.0-beta1-armeabi-v7a.apk"
[ -f "$out/trust.p12" ] && exit 0
rm -f "$out/server.p12"
keytool -genkeypair -alias updates -keyalg RSA -keysize 2048 -validity 3650 -dname CN=updates.example \
  -ext SAN=dns:updates.example -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
keytool -exportcert -alias updates -keystore "$out/server.p12" -storepass changeit -file "$out/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias updates -file "$out/server.cer" -keystore "$out/trust.p12" \
  -storetype PKCS12 -storepass changeit >/dev/null 2>&1
