#!/usr/bin/env bash
# Starts the app here: builds it, starts the web-service stand-in (stubs/java/stubserver) on a
# loopback port in the background unless one already answers there, then launches the app's
# launcher activity in Robolectric against it and writes a PNG of the screen it shows.
#   PORT=9000 ./start.sh       use another port (default 8089)
#   kill $(cat target/stub-server.pid)   stops the server
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8089}"
mvn -q -B test-compile
if ! (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
    GSON="$(find ~/.m2/repository/com/google/code/gson/gson/2.8.9 -name 'gson-2.8.9.jar' | head -n 1)"
    nohup java -Djavax.net.ssl.keyStore=target/stub-keystore.p12 -Djavax.net.ssl.keyStorePassword=stubpass \
        -cp "target/classes:$GSON" stubserver.ServiceServer "$PORT" > target/stub-server.log 2>&1 &
    echo $! > target/stub-server.pid
    for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break; sleep 0.2; done
    echo "stub server started on 127.0.0.1:$PORT (pid $(cat target/stub-server.pid))"
fi
mvn -q -B test -Dtest=StartApp -Dstub.port="$PORT" -Dsurefire.failIfNoSpecifiedTests=false
