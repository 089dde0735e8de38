#!/bin/sh
# Stand-in for the online services' servers (stubs/services): compiles it into target/services and
# runs it. Example: stubs/services/run.sh --host 127.0.0.1 --port 49340
set -e
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
OUT="$ROOT/target/services"
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
mkdir -p "$OUT"
javac -cp "$GSON" -d "$OUT" $(find "$ROOT/stubs/services" -name '*.java')
cd "$ROOT"
exec java -cp "$OUT:$GSON" services.ServiceStandIn "$@"
