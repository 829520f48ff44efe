#!/usr/bin/env bash
# Starts the game the way a player runs it: MicroEmulator's 240x320 phone window (Large device)
# on the game's .jad, with the score server stand-in (stubs/ScoreServer) on this machine.
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests package
java -cp target/classes ScoreServer 8765 &
server=$!
trap 'kill $server' EXIT
java -cp target/lib/microemulator.jar:target/lib/microemu-device-large.jar org.microemu.app.Main \
  --device org/microemu/device/large/device.xml target/toe-juggling.jad
