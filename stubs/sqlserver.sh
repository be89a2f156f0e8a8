#!/usr/bin/env bash
# Stand-in for the app's SQL Server: installs PostgreSQL if missing, starts it on this machine,
# and makes what the app expects of its server: role RDT (password SQL_PASSWORD), database
# Rdtserver reading dates day first, schema dbo on its search path, and the tables of
# stubs/sqlserver.sql. Run as root; safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
read -r version cluster < <(pg_lsclusters -h | awk '{print $1, $2; exit}')
pg_ctlcluster "$version" "$cluster" start >/dev/null 2>&1 || true
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done

sql() { runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 "$@"; }
if [ -z "$(sql -tAc "SELECT 1 FROM pg_roles WHERE rolname = 'RDT'")" ]; then
    sql -c "CREATE ROLE \"RDT\" LOGIN PASSWORD 'SQL_PASSWORD'"
fi
if [ -z "$(sql -tAc "SELECT 1 FROM pg_database WHERE datname = 'Rdtserver'")" ]; then
    sql -c "CREATE DATABASE \"Rdtserver\" OWNER \"RDT\""
    sql -c "ALTER DATABASE \"Rdtserver\" SET DateStyle = 'ISO, DMY'"
    sql -c "ALTER DATABASE \"Rdtserver\" SET search_path = dbo, public"
fi
PGPASSWORD=SQL_PASSWORD PGOPTIONS="-c client_min_messages=warning" \
    psql -q -v ON_ERROR_STOP=1 -h 127.0.0.1 -U RDT -d Rdtserver -f "$here/sqlserver.sql"
