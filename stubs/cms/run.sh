#!/usr/bin/env bash
# Runs a command beside the stand-in for the customer's CMS web service (stubs/cms/cms_stub.py):
#   bash stubs/cms/run.sh CMD ARGS...   (from the repo root)
# Makes target/cms-stub.p12 when missing (certificate for the CMS host names; the tests' trust
# store, password changeit) and its PEM copy for the server, starts the server on 127.0.0.1
# (ports 80 and 443, or $CMS_HTTP_PORT and $CMS_HTTPS_PORT), waits until it listens on both,
# runs CMD, stops the server and exits with CMD's status. The server logs to target/cms-stub.log.
cd "$(dirname "$0")/../.." || exit 1
mkdir -p target
if [ ! -f target/cms-stub.p12 ]; then
    rm -f target/cms-stub.pem
    keytool -genkeypair -alias cms-stub -keyalg RSA -keysize 2048 -validity 36500 -dname CN=cms.example \
        -ext SAN=dns:cms.example,dns:cms.content-service.example,dns:cms.appservice.example,dns:localhost \
        -storetype PKCS12 -keystore target/cms-stub.p12 -storepass changeit -keypass changeit || exit 1
fi
if [ ! -f target/cms-stub.pem ]; then
    openssl pkcs12 -in target/cms-stub.p12 -passin pass:changeit -nodes -out target/cms-stub.pem || exit 1
fi

python3 stubs/cms/cms_stub.py > target/cms-stub.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for try in $(seq 100); do
    grep -q "^CMS stand-in on" target/cms-stub.log && break
    if ! kill -0 $pid 2>/dev/null || [ "$try" = 100 ]; then
        cat target/cms-stub.log >&2
        echo "run.sh: the CMS stand-in did not start" >&2
        exit 1
    fi
    sleep 0.1
done

"$@"
