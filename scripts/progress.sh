#!/usr/bin/env bash
# Compiles every file with no exclusion (profile "all") and prints the errors left per top-level
# folder of src/main/java, and the total. Never fails: it is the measure of what is left to do.
cd "$(dirname "$0")/.." || exit 0
log=$(mktemp)
mvn -B -Pall process-classes > "$log" 2>&1
grep -oE '^\[ERROR\] (file://)?[^ ]*/src/main/java/[^:]+\.(java|kt):' "$log" | sed -E 's#.*/src/main/java/##' |
  awk -F/ '{ n[NF > 1 ? $1 : "(root)"]++; t++ } END { for (k in n) printf "%-14s %6d\n", k, n[k]; printf "%-14s %6d\n", "total", t }' | sort -k2 -n -r
rm -f "$log"
exit 0
