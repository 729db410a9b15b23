#!/usr/bin/env bash
# Starts the program under Robolectric: the Application, then the manifest's launcher activity,
# following the screens it opens, with the backend replacement from stubs/ running. Prints what
# the last screen shows and saves it as target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/backend/server.py > target-backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true; rm -f target-backend.log' EXIT
mvn -B -q test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
