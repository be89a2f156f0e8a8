#!/usr/bin/env bash
# Builds MovMag and runs it on this machine under Robolectric, against the SQL Server stand-in
# of stubs/. "./run.sh test" runs the tests; "./run.sh start [-Dutente=CODE] [-Dseconds=N]"
# starts the app and writes a picture of its window to target/movmag.png.
set -euo pipefail
cd "$(dirname "$0")"

missing=()
command -v javac >/dev/null || missing+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || missing+=(maven)
command -v aapt >/dev/null || missing+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing+=(android-framework-res)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
bash stubs/sqlserver.sh

case "${1:-test}" in
    test) mvn -B -ntp test ;;
    start) shift; mvn -B -ntp -q test -Dtest=StartApp "$@" ;;
    *) echo "usage: ./run.sh test | start [-Dutente=CODE] [-Dseconds=N]" >&2; exit 2 ;;
esac
