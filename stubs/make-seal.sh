#!/usr/bin/env bash
# Stand-in for the seal-issuing server, which cannot be had here: writes a soft-seal file in the layout that
# ESignKit reads: the total length, then PFX_LD_ID, length, PFX; GIF_XPL_ID, length, GIF; P7_MHL_ID, length, P7;
# every number 4 bytes, low byte first. P7 is a detached PKCS#7 with SHA1 over the PFX and GIF blocks, signed
# with the PFX's own key and certificate.
# Usage: stubs/make-seal.sh SEAL.pfx PASSWORD SEAL.gif OUT.sel
set -euo pipefail
[ $# -eq 4 ] || { echo "usage: $0 PFX PASSWORD GIF OUT" >&2; exit 2; }
pfx=$1 password=$2 gif=$3 out=$4
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

# a number as 4 bytes, low byte first
le32() { printf "$(printf '\\x%02x\\x%02x\\x%02x\\x%02x' $(($1 & 255)) $(($1 >> 8 & 255)) $(($1 >> 16 & 255)) $(($1 >> 24 & 255)))"; }
# a block: its id, the length of the file, the file
block() { le32 "$1"; le32 "$(wc -c < "$2")"; cat "$2"; }

{ block 1378443561 "$pfx"; block 23421793 "$gif"; } > "$tmp/src"
openssl pkcs12 -in "$pfx" -passin "pass:$password" -clcerts -nokeys -out "$tmp/cert.pem"
openssl pkcs12 -in "$pfx" -passin "pass:$password" -nocerts -nodes -out "$tmp/key.pem"
openssl cms -sign -binary -md sha1 -outform DER -signer "$tmp/cert.pem" -inkey "$tmp/key.pem" -in "$tmp/src" -out "$tmp/p7"
block 287471427 "$tmp/p7" > "$tmp/p7block"
{ le32 $((4 + $(wc -c < "$tmp/src") + $(wc -c < "$tmp/p7block"))); cat "$tmp/src" "$tmp/p7block"; } > "$out"
