#!/usr/bin/env bash
# The program's start: runs a speaker stand-in (stubs/speaker) and the online services' stand-in
# (stubs/services) on this machine, then boots the app
# under Robolectric (WAApplication, then Splash2Activity, until the main screen shows the speaker)
# and prints what each screen shows; PNGs of the screens go to target/start/.
# Usage: bash build/start.sh [SPEAKER NAME]
set -u
cd "$(dirname "$0")/.."
name=${1:-Living Room}
host=$(hostname -I 2>/dev/null | awk '{print $1}')
host=${host:-127.0.0.1}
port=49330
mkdir -p target
bash stubs/speaker/run.sh --name "$name" --host "$host" --port "$port" --services "http://$host:49340" > target/start-speaker.log 2>&1 &
speaker=$!
rm -f target/services.args
bash stubs/services/run.sh --host "$host" --port 49340 > target/start-services.log 2>&1 &
services=$!
trap 'kill $speaker $services 2>/dev/null' EXIT
sleep 3
mvn -B -q test -Dtest=AppStartTest -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.speaker="$host:$port" -Dstart.speaker.name="$name" -Dservices.started=true $(cat target/services.args 2>/dev/null)
rc=$?
cat target/start/report.txt 2>/dev/null
exit $rc
