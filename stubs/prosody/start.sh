#!/bin/bash
# Starts the chat server (Debian's prosody) on 127.0.0.1:85 with a certificate made here; stops an older one first.
dir=${PROSODY_DIR:-/tmp/dealers-prosody}; mkdir -p "$dir"
pkill -f "prosody -F --config $(dirname "$0")/prosody.cfg.lua" && sleep 1
[ -f "$dir/im.example.crt" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=im.example \
  -keyout "$dir/im.example.key" -out "$dir/im.example.crt" 2>/dev/null
PROSODY_DIR=$dir nohup prosody -F --config "$(dirname "$0")/prosody.cfg.lua" >"$dir/stdout.log" 2>&1 &
for i in 1 2 3 4 5 6 7 8 9 10; do (echo > /dev/tcp/127.0.0.1/85) 2>/dev/null && exit 0; sleep 0.5; done
echo "prosody did not start:"; cat "$dir/stdout.log" "$dir/prosody.log" 2>/dev/null; exit 1
