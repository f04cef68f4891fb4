#!/usr/bin/env bash
# Runs a command inside a private network namespace made for this run, so that no traffic reaches
# the machine's own network: loopback up, and a veth pair whose app side holds 198.18.0.1/24 (the
# app's HTTP server binds the first non-loopback IPv4 address) and whose other end holds
# 198.18.0.2/24 for the peers (vision panel, optometer).
set -e
if [ "$1" != "--inside" ]; then exec unshare -n "$0" --inside "$@"; fi
shift
ip link set lo up
ip link add app0 type veth peer name peer0
ip addr add 198.18.0.2/24 dev peer0
ip addr add 198.18.0.1/24 dev app0
ip link set peer0 up
ip link set app0 up
exec "$@"
