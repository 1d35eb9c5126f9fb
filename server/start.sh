#!/usr/bin/env bash
# Starts the chat server (prosody) on 127.0.0.1:5322 with the two sample providers.
set -e
cd "$(dirname "$0")"
command -v prosody >/dev/null || { apt-get update -qq && apt-get install -y -qq prosody; }
mkdir -p data
prosodyctl --config prosody.cfg.lua register 1111111111 localhost alice1111111111
prosodyctl --config prosody.cfg.lua register 2222222222 localhost bob2222222222
prosody --config prosody.cfg.lua -F >data/console.log 2>&1 &
echo $! >data/server.pid
for i in $(seq 50); do
    (echo >/dev/tcp/127.0.0.1/5322) 2>/dev/null && break
    sleep 0.2
done
echo "chat server running on 127.0.0.1:5322; stop it with: kill $(cat data/server.pid)"
