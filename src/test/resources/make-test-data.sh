#!/usr/bin/env bash
# Made the test data beside it once, with openssl and stubs/make-seal.sh; run again only to remake all of it.
# ca.pem: the test CA. other-ca.pem: a CA that issued nothing here; its key signed forged.sel and other.crl.
# seal.sel: password 11111111, made from seal.pfx and seal.gif; its certificate (serial 4097) the test CA
# issued, with the CRL distribution point http://localhost:18931/test.crl.
# forged.sel: seal.sel's PFX and GIF blocks under a P7 that the other CA's key signed.
# empty.crl (PEM) lists no serial; revoked.crl (DER) lists the seal's certificate; other.crl the other CA signed.
set -euo pipefail
cd "$(dirname "$0")"
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
ca_ext=(-addext basicConstraints=critical,CA:TRUE -addext keyUsage=critical,keyCertSign,cRLSign)
openssl req -x509 -newkey rsa:2048 -nodes -days 36500 -subj "/CN=Test CA" "${ca_ext[@]}" -keyout "$tmp/ca.key" -out ca.pem
openssl req -x509 -newkey rsa:2048 -nodes -days 36500 -subj "/CN=Other CA" "${ca_ext[@]}" -keyout "$tmp/other.key" -out other-ca.pem

openssl req -new -newkey rsa:2048 -nodes -subj "/CN=Test Seal" -keyout "$tmp/seal.key" -out "$tmp/seal.csr"
echo "crlDistributionPoints=URI:http://localhost:18931/test.crl" > "$tmp/seal.ext"
openssl x509 -req -in "$tmp/seal.csr" -CA ca.pem -CAkey "$tmp/ca.key" -set_serial 4097 -days 36500 -extfile "$tmp/seal.ext" -out "$tmp/seal.crt"
openssl pkcs12 -export -inkey "$tmp/seal.key" -in "$tmp/seal.crt" -passout pass:11111111 -out seal.pfx
printf 'GIF89a\x01\x00\x01\x00\x80\x00\x00\x00\x00\x00\xff\xff\xff\x21\xf9\x04\x01\x00\x00\x00\x00\x2c\x00\x00\x00\x00\x01\x00\x01\x00\x00\x02\x02\x44\x01\x00\x3b' > seal.gif
../../../stubs/make-seal.sh seal.pfx 11111111 seal.gif seal.sel

le32() { printf "$(printf '\\x%02x\\x%02x\\x%02x\\x%02x' $(($1 & 255)) $(($1 >> 8 & 255)) $(($1 >> 16 & 255)) $(($1 >> 24 & 255)))"; }
src_len=$((16 + $(wc -c < seal.pfx) + $(wc -c < seal.gif)))
tail -c +5 seal.sel | head -c "$src_len" > "$tmp/src"
openssl cms -sign -binary -md sha1 -outform DER -signer other-ca.pem -inkey "$tmp/other.key" -in "$tmp/src" -out "$tmp/p7"
p7_len=$(wc -c < "$tmp/p7")
{ le32 $((12 + src_len + p7_len)); cat "$tmp/src"; le32 287471427; le32 "$p7_len"; cat "$tmp/p7"; } > forged.sel

printf '[ca]\ndefault_ca=test\n[test]\ndatabase=%s/index\ndefault_md=sha256\ndefault_crl_days=36500\n' "$tmp" > "$tmp/ca.cnf"
touch "$tmp/index"
openssl ca -config "$tmp/ca.cnf" -gencrl -keyfile "$tmp/ca.key" -cert ca.pem -out empty.crl
openssl ca -config "$tmp/ca.cnf" -gencrl -keyfile "$tmp/other.key" -cert other-ca.pem | openssl crl -outform DER -out other.crl
openssl ca -config "$tmp/ca.cnf" -revoke "$tmp/seal.crt" -keyfile "$tmp/ca.key" -cert ca.pem
openssl ca -config "$tmp/ca.cnf" -gencrl -keyfile "$tmp/ca.key" -cert ca.pem | openssl crl -outform DER -out revoked.crl
