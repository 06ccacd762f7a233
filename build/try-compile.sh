#!/usr/bin/env bash
# Compiles a private copy of the work tree, so that several people can compile at once.
# Usage: [EXCLUDE="paths"] build/try-compile.sh NAME [maven goals...]; output goes to /tmp/build-NAME.log
set -u
name=${1:?name}; shift
goals=${*:-compile}
src=$(cd "$(dirname "$0")/.." && pwd)
dst=/tmp/build-$name
mkdir -p "$dst"
rsync -a --delete --exclude target --exclude .git "$src/" "$dst/"
# EXCLUDE="a/B.kt c/D.java": drop files of another's area that don't compile yet (copy only).
for f in ${EXCLUDE:-}; do rm -f "$dst/$f"; done
cd "$dst" && mvn -o -q $goals > /tmp/build-$name.log 2>&1
rc=$?
grep -E "ERROR|^e: |FAIL|Tests run" /tmp/build-$name.log | sed -E 's#file:///tmp/build-[^/]+/##' | head -400
echo "rc=$rc"
cat /tmp/lead-note.txt 2>/dev/null
