#!/usr/bin/env bash
# Installs MariaDB and Redis from Debian's packages when they are missing, starts both on
# loopback and creates the database and user that portal-ext.properties names.
set -e
if ! command -v mariadbd >/dev/null || ! command -v redis-server >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server redis-server >/dev/null
fi
redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 || redis-server --bind 127.0.0.1 --port 6379 --save '' --daemonize yes >/dev/null
if ! mariadb-admin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS pelmevia_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'pelmevia'@'localhost' IDENTIFIED BY 'pelmevia';
CREATE USER IF NOT EXISTS 'pelmevia'@'127.0.0.1' IDENTIFIED BY 'pelmevia';
GRANT ALL ON pelmevia_test.* TO 'pelmevia'@'localhost';
GRANT ALL ON pelmevia_test.* TO 'pelmevia'@'127.0.0.1';"
echo "MariaDB and Redis are up on 127.0.0.1"
