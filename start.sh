#!/usr/bin/env bash
# The start command: starts the stand-in server (stubs/server) and runs an activity of the app under
# Robolectric, the app's host here, with no clicks; prints the texts on the screen and saves it as
# target/start/NAME.png.   Usage: ./start.sh [Activity] [key=value ...]   (default: the launcher)
cd "$(dirname "$0")"
activity=${1:-IndexActivity}; shift
case $activity in *.*) ;; *) activity=com.lz.localgamefylxl.activity.$activity ;; esac
extras=$(IFS=,; echo "$*")
mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.activity="$activity" -Dstart.extras="$extras" | sed -n '/^== /,/^\[/p' | grep -v '^\['
