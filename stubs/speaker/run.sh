#!/bin/sh
# Stand-in for the networked speaker (a device that is not rebuilt): compiles stubs/speaker into
# target/speaker and runs it. Example: stubs/speaker/run.sh --name "Kitchen" --host 127.0.0.2 --port 49152
set -e
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
OUT="$ROOT/target/speaker"
mkdir -p "$OUT"
javac -d "$OUT" $(find "$ROOT/stubs/speaker" -name '*.java')
exec java -cp "$OUT" speaker.SpeakerStandIn "$@"
