#!/usr/bin/env bash
# Run by Maven (process-resources), after Kotlin has compiled: the AARs' classes that build/prepare.sh
# unpacked go into target/classes, for javac and the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
cp -r target/aar-classes/. target/classes/ 2>/dev/null || true
