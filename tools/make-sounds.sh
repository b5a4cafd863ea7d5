#!/usr/bin/env bash
# Makes the placeholder sounds: one short plain tone per sound file that GameAudio loads, each at
# its own pitch so that a run tells them apart, and a longer tone for the music (res/raw/song.ogg).
# Needs sox and oggenc (Debian: sox, vorbis-tools). Run from the project root.
set -euo pipefail
cd "$(dirname "$0")/.."
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
tone() { # out seconds frequency
  sox -n -r 22050 -c 1 -b 16 "$tmp/t.wav" synth "$2" sine "$3" fade 0.01 "$2" 0.05 vol 0.5
  oggenc -Q -o "$1" "$tmp/t.wav"
}
mkdir -p src/main/resources/audio src/main/res/raw
freq=220
for f in $(grep -o '"audio/[^"]*\.ogg"' src/main/java/com/ci/pvl/GameAudio.java | tr -d '"' | sort -u); do
  tone "src/main/resources/$f" 0.3 "$freq"
  freq=$((freq + 40))
done
tone src/main/res/raw/song.ogg 4 330
