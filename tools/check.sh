#!/usr/bin/env bash
# Developers' check: one Maven build at a time on this machine (the work tree is shared).
#   tools/check.sh                      compile everything, tests included
#   tools/check.sh test -Dtest='Foo*'   run those tests (reports in app/target/surefire-reports)
cd "$(dirname "$0")/.."
log=$(mktemp)
flock /tmp/snippets-build.lock mvn -B -o "${@:-test-compile}" -Dsurefire.failIfNoSpecifiedTests=false > "$log" 2>&1
rc=$?
grep -E '^\[ERROR\]|^e: |error:|Tests run:|FAIL|BUILD' "$log" | grep -v '^\[ERROR\] *$' | head -${LINES_SHOWN:-300}
echo "full log: $log"
exit $rc
