#!/bin/sh
# Starts the device shell stand-in (stubs/shell/.../DeviceShell.java) with the backend stand-in:
# the app runs under Robolectric, driven by commands on standard input. Extra arguments are JVM
# options (e.g. -Dname=value settings of the stand-ins), passed before the class name.
cd "$(dirname "$0")/.." || exit 1
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/shell.cp >&2 || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts "$@" \
	-cp "target/test-classes:target/classes:$(cat target/shell.cp)" ly.recommend.stubs.DeviceShell
