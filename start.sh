#!/usr/bin/env bash
# Starts the program: builds it if needed, starts the lottery server stand-in (stubs/server) on
# PORT (default 8765), and runs Main in MicroEmulator's window with a 240x320 screen. The client
# reaches the stand-in through the JVM's HTTP proxy setting; the hosts in the code stay as they are.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8765}"
mvn -B -q -DskipTests compile
mvn -B -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/cp.txt
JAR="$(cat target/cp.txt)"
java -cp target/classes stub.server.LotteryServer "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$JAR:target/classes" \
  org.microemu.app.Main --appclassloader system --resizableDevice 240 320 Main
