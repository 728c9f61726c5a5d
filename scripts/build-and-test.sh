#!/usr/bin/env bash
# Build and test on a clean machine: installs and starts what the tests need, then mvn -B verify.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
mvn -B verify "$@"
