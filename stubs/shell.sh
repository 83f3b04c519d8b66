#!/bin/sh
# Starts the device shell stand-in (stubs/shell/.../DeviceShell.java) with the backend stand-in:
# the app runs under Robolectric, driven by commands on standard input. Extra arguments are JVM
# options (e.g. -Dfb.user.id=... for the sign-in stand-in), passed before the class name.
# The backend listens on the first free 127.0.0.x and writes the hosts file naming it.
cd "$(dirname "$0")/.." || exit 1
mvn -q test-compile dependency:build-classpath -DexcludeArtifactIds=android-all -Dmdep.outputFile=target/shell.cp >&2 || exit 1
# android-all without its old org.apache.http (pom: android-all-without-apache-http), as in the tests
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true -Drobolectric.dependency.dir=target/robolectric-deps \
	-Dbackend.address=auto -Dbackend.hostsOut=target/hosts -Djdk.net.hosts.file=target/hosts "$@" \
	-cp "target/test-classes:target/classes:$(cat target/shell.cp):target/robolectric-deps/android-all-15-robolectric-14663667-2.jar" ly.recommend.stubs.DeviceShell
