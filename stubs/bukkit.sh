#!/usr/bin/env bash
# Starts the stand-in Bukkit server (stubs/) with the built plugin jar and the AuthMe stand-in.
# Usage: bash stubs/bukkit.sh [-Dauthme=off]; then type console lines (join NAME, proxy NAME FIELD...,
# register NAME, login NAME, stop).
stubs=$(cd "$(dirname "$0")" && pwd)
exec java "$@" -cp "$stubs/target/stubs.jar" org.bukkit.Bukkit "$stubs/../plugin/target/FastLogin.jar"
