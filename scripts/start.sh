#!/usr/bin/env bash
# Builds the app and starts it under the host program (src/test/.../MarketsHost.kt), which reads
# commands from standard input. Extra arguments go to the JVM, e.g. -Dhost.night=true.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false "$@" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" fun.harshit.studymarkets.MarketsHost
