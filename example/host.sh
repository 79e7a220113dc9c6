#!/bin/sh
# Starts the applet host example, offset.nodes.example.AppletHost, after "mvn install": the
# arguments are the host's (see the README). The JVM options are those JDK 17 needs for the
# applets: Nimbus painters opened for NodesLookAndFeelManager, and the stand-in for the browser
# window (stubs/jsobject) patched into jdk.jsobject.
root=$(cd "$(dirname "$0")/.." && pwd)
exec java --add-opens java.desktop/javax.swing.plaf.nimbus=ALL-UNNAMED \
    --patch-module jdk.jsobject="$root/stubs/jsobject/target/stubs-jsobject-1.0-SNAPSHOT.jar" \
    --add-reads jdk.jsobject=java.desktop \
    -cp "$root/example/target/classes:$(cat "$root/example/target/classpath.txt")" \
    offset.nodes.example.AppletHost "$@"
