#!/usr/bin/env bash
# The start command: starts the stand-in server (stubs/server) and runs an activity of the app under
# Robolectric, the app's host here, with no clicks; prints the texts on the screen and saves it as
# target/start/NAME.png.   Usage: ./start.sh [Activity] [key=value ...]   (default: the launcher)
cd "$(dirname "$0")"
activity=${1:-IndexActivity}; shift
case $activity in *.*) ;; *) activity=com.lz.localgamefylxl.activity.$activity ;; esac
extras=$(IFS=,; echo "$*")
mkdir -p target/start && rm -f "target/start/${activity##*.}.txt"
if ! mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.activity="$activity" -Dstart.extras="$extras" > target/start/mvn.log 2>&1; then
  tail -n 40 target/start/mvn.log; exit 1
fi
cat "target/start/${activity##*.}.txt"
