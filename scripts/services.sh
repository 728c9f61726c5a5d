#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB and PostgreSQL on this machine, and creates the
# databases and users that feedback-home/ and the tests name.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
apt_updated=
need() { # need <command> <package>
  command -v "$1" >/dev/null 2>&1 && return 0
  [ -n "$apt_updated" ] || { apt-get update -qq; apt_updated=1; }
  apt-get install -y -qq "$2" >/dev/null
}
need mariadbd mariadb-server || need mysqld mariadb-server
need pg_ctlcluster postgresql

if ! mysqladmin -uroot status >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec "$(command -v mariadbd || command -v mysqld)" -- --user=mysql
  for _ in $(seq 60); do mysqladmin -uroot status >/dev/null 2>&1 && break; sleep 1; done
fi
if ! pg_isready -h 127.0.0.1 -q 2>/dev/null; then
  pg_ctlcluster --skip-systemctl-redirect "$(ls /etc/postgresql | head -1)" main start || true
  for _ in $(seq 60); do pg_isready -h 127.0.0.1 -q && break; sleep 1; done
fi

for db in feedback feedback_test; do
  mysql -uroot -e "CREATE DATABASE IF NOT EXISTS $db CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'feedback'@'localhost' IDENTIFIED BY 'feedback';
    CREATE USER IF NOT EXISTS 'feedback'@'127.0.0.1' IDENTIFIED BY 'feedback';
    GRANT ALL ON $db.* TO 'feedback'@'localhost'; GRANT ALL ON $db.* TO 'feedback'@'127.0.0.1';"
done
pg() { su postgres -c "psql -q -h 127.0.0.1 -U postgres -tAc \"$1\"" 2>/dev/null || psql -q -h 127.0.0.1 -U postgres -tAc "$1"; }
[ "$(pg "SELECT 1 FROM pg_roles WHERE rolname='feedback'")" = 1 ] || pg "CREATE USER feedback PASSWORD 'feedback'"
for db in feedback feedback_test; do
  [ "$(pg "SELECT 1 FROM pg_database WHERE datname='$db'")" = 1 ] || pg "CREATE DATABASE $db OWNER feedback"
done
