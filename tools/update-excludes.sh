#!/usr/bin/env bash
# Recomputes excluded-sources.txt: starts from an empty list (or, with --keep, from the current one) and
# leaves out every file of src/main/java that fails to compile, round after round, until the rest compiles.
set -u
cd "$(dirname "$0")/.."
log=target/update-excludes.log
[ "${1:-}" = "--keep" ] || : > excluded-sources.txt
for round in $(seq 1 20); do
  mkdir -p target
  mvn -B -o compile > "$log" 2>&1
  if grep -q "BUILD SUCCESS" "$log"; then echo "round $round: compiles"; break; fi
  grep "^\[ERROR\] file:///" "$log" | sed -E 's#^\[ERROR\] file://(/[^:]*):.*#\1#' \
    | sed -E 's#^.*/(target/main-src|src/main/java)/##' | sort -u > target/failing.txt
  n=$(wc -l < target/failing.txt)
  echo "round $round: $n files fail"
  if [ "$n" = 0 ]; then grep ERROR "$log" | head -20; exit 1; fi
  sort -u excluded-sources.txt target/failing.txt | grep . > target/excluded.new
  mv target/excluded.new excluded-sources.txt
done
echo "$(wc -l < excluded-sources.txt) files excluded"
