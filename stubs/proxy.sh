#!/usr/bin/env bash
# Starts the stand-in proxy (stubs/) with the built plugin jar in folder DIR (default: run), against
# MariaDB, with the Mojang profile stand-in answering for the names in DIR/accounts.txt and an HTTP
# proxy stand-in on each loopback port that proxy.yml gets on a first start.
# Usage: bash stubs/proxy.sh [DIR]; then type console lines (join NAME, perm NAME NODE, as NAME LINE,
# msg NAME CHANNEL FIELD..., leave NAME, end, or a proxy command such as fl).
set -e
stubs=$(cd "$(dirname "$0")" && pwd)
dir=${1:-run}
mkdir -p "$dir/plugins/FastLogin"
cp "$stubs/../plugin/target/FastLogin.jar" "$dir/plugins/"
cd "$dir"
touch accounts.txt
# proxy.yml's written defaults are documentation addresses: a first start gets loopback entries.
[ -s plugins/FastLogin/proxy.yml ] || printf 'Proxys:\n- 127.0.0.1:3128\n- 127.0.0.1:8080\n- 127.0.0.1:8118\n' > plugins/FastLogin/proxy.yml
# Every name the proxy's JVM looks up resolves through this file: api.mojang.com to the stand-in, and
# google.cl, which the plugin opens through each proxy to test it, to the same stand-in.
printf '127.0.0.1 api.mojang.com\n127.0.0.1 google.cl\n127.0.0.1 localhost\n' > hosts
if ! keytool -list -v -keystore mojang.p12 -storepass changeit 2>/dev/null | grep -q google.cl; then
  rm -f mojang.p12 mojang.crt truststore.p12
  keytool -genkeypair -alias mojang -keyalg RSA -dname CN=api.mojang.com -ext san=dns:api.mojang.com,dns:google.cl \
    -validity 3650 -keystore mojang.p12 -storetype PKCS12 -storepass changeit 2>/dev/null
  keytool -exportcert -alias mojang -keystore mojang.p12 -storepass changeit -file mojang.crt 2>/dev/null
  keytool -importcert -noprompt -alias mojang -file mojang.crt -keystore truststore.p12 -storetype PKCS12 \
    -storepass changeit >/dev/null 2>&1
fi
exec java -Djdk.net.hosts.file=hosts -Djavax.net.ssl.trustStore=truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dmojang.accounts=accounts.txt -Dmojang.keystore=mojang.p12 -Dproxies=3128,8080,8118 -cp "$stubs/target/stubs.jar" net.md_5.bungee.BungeeCord
