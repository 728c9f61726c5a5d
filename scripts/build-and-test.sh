#!/usr/bin/env bash
# Build and test on a clean machine: installs and starts what the tests need, then mvn -B verify.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/services.sh
# Each run starts from empty test databases (the tests make users and organizations of their own).
mysql -uroot -e "DROP DATABASE IF EXISTS feedback_test; CREATE DATABASE feedback_test CHARACTER SET utf8mb4;"
for sql in "DROP DATABASE IF EXISTS feedback_test" "CREATE DATABASE feedback_test OWNER feedback"; do
  su postgres -c "psql -q -h 127.0.0.1 -U postgres -c '$sql'" 2>/dev/null || psql -q -h 127.0.0.1 -U postgres -c "$sql"
done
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
