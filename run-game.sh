#!/bin/sh
# Builds the game and opens it in MicroEmulator 2.0.4 as a 400x240 device. Without a display
# (DISPLAY unset) it starts its own Xvfb on $GAME_DISPLAY (default :99) and stops it at the end.
# game.jad supplies the application properties (the more-games address).
set -eu
cd "$(dirname "$0")"
mvn -B -q compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile=target/launcher-cp.txt -DincludeScope=compile
CP="target/classes:$(cat target/launcher-cp.txt)"
if [ -z "${DISPLAY:-}" ]; then
    export DISPLAY="${GAME_DISPLAY:-:99}"
    Xvfb "$DISPLAY" -screen 0 1024x768x24 -nolisten tcp >target/xvfb.log 2>&1 &
    XVFB=$!
    trap 'kill $XVFB 2>/dev/null || true' EXIT INT TERM
    for i in 1 2 3 4 5 6 7 8 9 10; do xdpyinfo >/dev/null 2>&1 && break; sleep 0.5; done
fi
java -cp "$CP" org.microemu.app.Main --appclassloader system --resizableDevice 400 240 --quit \
    game.CMIDlet --propertiesjad game.jad
