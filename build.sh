#!/usr/bin/env bash
# Builds the plug-in and runs its tests in an Eclipse workbench (Java 25, Maven 3.9.11, Tycho).
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
MVN=.maven/apache-maven-3.9.11/bin/mvn
if [ ! -x "$MVN" ]; then
  # Run outside the project: the machine's Maven 3.8 can't load its Tycho build.
  mkdir -p .maven
  (cd .maven && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact=org.apache.maven:apache-maven:3.9.11:tar.gz:bin -DoutputDirectory=. \
    && tar xzf apache-maven-3.9.11-bin.tar.gz)
fi
if [ -n "${DISPLAY:-}" ]; then "$MVN" -B clean verify "$@"; else xvfb-run -a "$MVN" -B clean verify "$@"; fi
