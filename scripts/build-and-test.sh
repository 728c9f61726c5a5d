#!/usr/bin/env bash
# Build and test on a clean machine: installs and starts what the tests need, then mvn -B verify.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
# The stand-ins that the tests' home folder points at (feedback-text-search.properties and
# feedback-openai.properties): the text search service and the OpenAI API, started when not
# running and stopped at the end.
mkdir -p target/run
listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
started=()
trap 'for pid in "${started[@]}"; do kill "$pid" 2>/dev/null || true; done' EXIT
for standin in TextSearchServer:9100 OpenAiServer:9101; do
  port="${standin#*:}"
  listening "$port" && continue
  java "stubs/${standin%%:*}.java" "$port" > "target/run/${standin%%:*}-test.log" 2>&1 &
  started+=($!)
  for _ in $(seq 60); do listening "$port" && break; sleep 1; done
done
mvn -B verify "$@"
