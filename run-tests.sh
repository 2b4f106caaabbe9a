#!/usr/bin/env bash
# Runs the tests against a throwaway Redis on a loopback port of its own, with no persistence,
# stops it whatever the outcome, and exits with Maven's status.
set -u
cd "$(dirname "$0")"
PORT=6399
redis-server --port "$PORT" --bind 127.0.0.1 --save '' --appendonly no >/dev/null &
REDIS_PID=$!
trap 'kill "$REDIS_PID" 2>/dev/null; wait "$REDIS_PID" 2>/dev/null' EXIT
for _ in $(seq 50); do
	redis-cli -p "$PORT" ping >/dev/null 2>&1 && break
	sleep 0.1
done
mvn -B test -Dredis.port="$PORT"
