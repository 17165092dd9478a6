#!/usr/bin/env bash
# Builds the app and starts it under the host program (src/test/.../MarketsHost.kt), which reads
# commands from standard input. Extra arguments go to the JVM, e.g. -Dhost.night=true.
# `--server [port]` starts only the stand-in server (stubs/), on port 8787 by default.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
cp="target/test-classes:target/classes:$(cat target/cp.txt)"
if [ "${1:-}" = "--server" ]; then shift; exec java -cp "$cp" stubs.KeelServerKt "$@"; fi
exec java -Drobolectric.usePreinstrumentedJars=false "$@" -cp "$cp" fun.harshit.studymarkets.MarketsHost
