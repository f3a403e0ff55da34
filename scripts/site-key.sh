#!/usr/bin/env bash
# Makes the stand-in site's key, a trust store holding its certificate, and a hosts file that points
# the site names the app uses at this machine (called by the pom; nothing here is committed).
# $1 = the folder to write them to.
set -euo pipefail
dir="$1"
names="lms.example moodle.example kmoodle.example learning.example"
mkdir -p "$dir"
echo "127.0.0.1 localhost $names" > "$dir/hosts"
[ -f "$dir/truststore.p12" ] && exit 0
rm -f "$dir/site.p12" "$dir/site.crt"
san="dns:localhost"
for n in $names; do san="$san,dns:$n"; done
keytool -genkeypair -alias site -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$dir/site.p12" -storepass changeit -dname CN=lms.example -ext "SAN=$san" -noprompt
keytool -exportcert -alias site -keystore "$dir/site.p12" -storepass changeit -file "$dir/site.crt"
keytool -importcert -alias site -file "$dir/site.crt" -keystore "$dir/truststore.p12" -storetype PKCS12 \
    -storepass changeit -noprompt
