#!/usr/bin/env bash
# The README's test command: installs what is missing (Debian packages, Maven, the stand-ins' Python
# WebSocket library), then builds and runs the tests (extra arguments go to Maven: -Dtest=StartApp starts the app).
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v mvn >/dev/null || need+=(maven)
command -v javac >/dev/null || need+=(default-jdk-headless)
/usr/bin/python3 -c "import websockets" 2>/dev/null || need+=(python3 python3-websockets)
if [ ${#need[@]} -gt 0 ]; then
  sudo=""; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -q
  $sudo apt-get install -y -q "${need[@]}"
fi
mvn -B test "$@"
