#!/usr/bin/env bash
# Builds the JNI stand-ins of stubs/native with gcc into the folder given (java.library.path).
set -euo pipefail
out=$1
base=$(cd "$(dirname "$0")/.." && pwd)
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
for src in "$base"/stubs/native/*.c; do
  [ -e "$src" ] || continue
  name=$(basename "$src" .c)
  libs=""
  [ "$name" = mp3lame ] && libs="-lmp3lame"
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/lib$name.so" "$src" $libs
done
