#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-in, from the configuration that ./build.sh leaves in
# target/work. The compiler dir, gcc dir and help dir point at this checkout's stand-in toolchain
# (stubs/jarc) and help page (help/).
set -euo pipefail
cd "$(dirname "$0")"
HERE=$(pwd)
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
RUN=target/run
[ -f target/work/configuration/config.ini ] || { echo "Run ./build.sh first."; exit 1; }
rm -rf "$RUN/configuration"
mkdir -p "$RUN"
cp -r target/work/configuration "$RUN/"
cat > "$RUN/customization.ini" <<PREFS
velbevo/jarcPathPref=$HERE/stubs/jarc
velbevo/gccPathPref=$HERE/stubs/jarc/MingW/bin
velbevo/jarcHelpDir=$HERE/help
PREFS
# Eclipse's launcher, which stops the framework (and so the plug-ins) when the IDE exits.
LAUNCHER=$(tr ',' '\n' < "$RUN/configuration/config.ini" | sed -n 's/^reference\\:file\\:\(.*org\.eclipse\.equinox\.launcher-[^/]*\.jar\).*/\1/p')
exec "$JAVA_HOME/bin/java" --enable-native-access=ALL-UNNAMED -jar "$LAUNCHER" \
  -configuration "$RUN/configuration" -data "$RUN/workspace" \
  -application org.eclipse.ui.ide.workbench -consoleLog -pluginCustomization "$RUN/customization.ini" "$@"
