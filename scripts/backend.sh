#!/usr/bin/env bash
# The app's backend on this machine: a PostgreSQL cluster of its own (Debian's PostgreSQL,
# installed when missing) and parse-server from server/ on http://127.0.0.1:1337/parse/.
#   backend.sh start | stop      start it afresh (empty database) or stop it
#   backend.sh run CMD [ARG...]  start it, run CMD, stop it, and exit with CMD's status
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
STATE=${BACKEND_STATE:-/tmp/chimistachiamando-backend}   # not under /root: postgres must reach it
PG_PORT=${BACKEND_PG_PORT:-54329}
URL=http://127.0.0.1:1337/parse

pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

start() {
    [ -n "$(pg_bin)" ] || { apt-get update -qq && apt-get install -y -qq postgresql; }
    [ -d "$ROOT/server/node_modules" ] || (cd "$ROOT/server" && npm ci --no-audit --no-fund)
    stop
    if curl -sf "$URL/health" > /dev/null; then echo "another server already answers at $URL" >&2; return 1; fi
    rm -rf "$STATE"
    mkdir -p "$STATE/pg" "$STATE/run" "$STATE/parse"
    [ "$(id -u)" != 0 ] || chown postgres: "$STATE/pg" "$STATE/run"
    as_postgres "$(pg_bin)/initdb" -D "$STATE/pg" -A trust -U postgres > "$STATE/initdb.log"
    as_postgres "$(pg_bin)/pg_ctl" -D "$STATE/pg" -l "$STATE/pg/server.log" -w \
        -o "-p $PG_PORT -k $STATE/run -c listen_addresses=127.0.0.1" start > /dev/null
    as_postgres "$(pg_bin)/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres parse
    # the files adapter keeps uploads under the working folder
    cd "$STATE/parse"
    DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/parse" nohup node "$ROOT/server/index.js" > "$STATE/parse.log" 2>&1 &
    echo $! > "$STATE/parse.pid"
    cd "$ROOT"
    for _ in $(seq 1 60); do
        if curl -sf "$URL/health" > /dev/null; then echo "backend up: $URL/"; return 0; fi
        sleep 1
    done
    echo "parse-server did not answer; its log:" >&2; tail -n 40 "$STATE/parse.log" >&2; return 1
}

stop() {
    if [ -f "$STATE/parse.pid" ]; then
        pid=$(cat "$STATE/parse.pid"); kill "$pid" 2> /dev/null || true
        for _ in $(seq 1 50); do kill -0 "$pid" 2> /dev/null || break; sleep 0.2; done
        kill -9 "$pid" 2> /dev/null || true; rm -f "$STATE/parse.pid"
    fi
    if [ -f "$STATE/pg/postmaster.pid" ]; then as_postgres "$(pg_bin)/pg_ctl" -D "$STATE/pg" -m fast -w stop > /dev/null; fi
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    run) shift; start; trap stop EXIT; "$@" ;;
    *) echo "usage: $0 start | stop | run CMD [ARG...]" >&2; exit 2 ;;
esac
