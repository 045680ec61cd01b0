#!/usr/bin/env bash
# Starts the app in its host: builds it, then (RunApp) starts the feedback server stand-in from
# stubs/ on this machine, launches the manifest's launcher activity under Robolectric and saves a
# PNG of the screen it shows to app/target/screenshots/launch.png.
set -euo pipefail
cd "$(dirname "$0")/.."
command -v aapt >/dev/null || { apt-get update && apt-get install -y aapt; }
mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
