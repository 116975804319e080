#!/bin/bash
# Starts and stops the stand-ins of the app's servers: Debian's prosody as the XMPP server and the business node
# (stubs/backend, the app's own backend) with its HTTP endpoints. Usage: bash stubs/stack.sh install|start|stop|app
set -e
cd "$(dirname "$0")/.."
RUN=target/stack
# ports: XMPP_PORT (5222) and HTTP_PORT (8099) may be set, so that two checkouts can each run their own stack
XMPP_PORT=${XMPP_PORT:-5222}
HTTP_PORT=${HTTP_PORT:-8099}
STORE="-Djavax.net.ssl.trustStore=$PWD/$RUN/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12"

listens() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# wait_for <seconds> <what> <pid file> <test command...>
wait_for() {
	local n=$1 what=$2 pid=$(cat "$3"); shift 3
	until "$@"; do
		n=$((n - 1))
		if [ $n -le 0 ] || ! kill -0 "$pid" 2>/dev/null; then
			echo "$what did not come up:"; tail -n 30 $RUN/$what.log; exit 1
		fi
		sleep 1
	done
}

stop() {
	for f in $RUN/*.pid; do
		[ -f "$f" ] || continue
		pid=$(cat "$f")
		kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
		rm -f "$f"
	done
}

# what the build (aapt and the framework's resources) and the stand-ins (prosody) need, where a machine lacks it
install() {
	if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v prosody >/dev/null; then
		apt-get update -qq
		apt-get install -y -qq --no-install-recommends aapt android-framework-res prosody lua-unbound openssl
	fi
}

case "$1" in
install)
	install
	;;
start)
	install
	stop
	rm -rf $RUN
	mkdir -p $RUN/certs $RUN/data $RUN/classes
	openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=service.example" \
		-addext "subjectAltName=DNS:service.example" -keyout $RUN/certs/service.example.key \
		-out $RUN/certs/service.example.crt 2>/dev/null
	keytool -importcert -noprompt -alias service.example -file $RUN/certs/service.example.crt \
		-keystore $RUN/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
	[ "$(id -u)" = 0 ] && ROOT=true || ROOT=false
	sed "s|@DIR@|$PWD/$RUN|g; s|@ROOT@|$ROOT|; s|@PORT@|$XMPP_PORT|" stubs/prosody.cfg.lua >$RUN/prosody.cfg.lua
	prosody -F --config $RUN/prosody.cfg.lua >>$RUN/prosody.log 2>&1 &
	echo $! >$RUN/prosody.pid
	wait_for 20 prosody $RUN/prosody.pid listens $XMPP_PORT

	mvn -q -B dependency:build-classpath -Dmdep.outputFile=$RUN/cp.txt >$RUN/mvn.log || { cat $RUN/mvn.log; exit 1; }
	javac -nowarn -encoding UTF-8 -d $RUN/classes -cp "$(cat $RUN/cp.txt)" -sourcepath src/main/java:stubs stubs/backend/*.java
	java $STORE -Dtadpole.xmpp.port=$XMPP_PORT -Dtadpole.http.port=$HTTP_PORT -cp "$RUN/classes:$(cat $RUN/cp.txt)" backend.BusinessNode stubs/backend/data.json >$RUN/node.log 2>&1 &
	echo $! >$RUN/node.pid
	wait_for 60 node $RUN/node.pid listens $HTTP_PORT
	echo "prosody and the business node are up (logs in $RUN). A client JVM needs:"
	echo "  $STORE"
	;;
stop)
	stop
	;;
app)
	# the app's start: brings the stand-ins up, runs the app under Robolectric (src/test/java/.../AppStart.java)
	bash stubs/stack.sh start
	trap 'bash stubs/stack.sh stop' EXIT
	mvn -q -B test -Dtest=AppStart -Dxmpp.port=$XMPP_PORT -Dhttp.port=$HTTP_PORT
	;;
*)
	echo "usage: $0 install|start|stop|app"; exit 2
	;;
esac
