#!/usr/bin/env bash
# Starts the program with all it needs, on 127.0.0.1:
#   Redis :6379 and ZooKeeper :2181 (Debian packages, installed when missing),
#   S3Mock :9090 (S3-compatible server standing in for MinIO, bucket dzda),
#   the Elasticsearch + file preview stand-in :9200 and the system-service stand-in :8081 (stubs/),
# then runs the app (app/, :8080) in the foreground. Ctrl-C stops what this script started.
#   ./start.sh            everything, the app in the foreground
#   ./start.sh services   only Redis, ZooKeeper and S3Mock, left running (the tests need these; .ci/run uses it)
set -euo pipefail
cd "$(dirname "$0")"
S3MOCK_VERSION=3.12.0
started=()

wait_port() { # name port
  for _ in $(seq 1 120); do
    (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && { echo "$1 is up on 127.0.0.1:$2"; return 0; }
    sleep 1
  done
  echo "$1 did not come up on 127.0.0.1:$2" >&2; return 1
}

start_services() {
  local need=()
  command -v mvn >/dev/null || need+=(maven)
  command -v redis-server >/dev/null || need+=(redis-server)
  [ -x /usr/share/zookeeper/bin/zkServer.sh ] || need+=(zookeeper)
  if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
  fi
  if ! (exec 3<>/dev/tcp/127.0.0.1/6379) 2>/dev/null; then
    redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no || true
    started+=("redis-cli -p 6379 shutdown nosave")
  fi
  if ! (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null; then
    mkdir -p /tmp/zookeeper
    /usr/share/zookeeper/bin/zkServer.sh start >/dev/null || true
    started+=("/usr/share/zookeeper/bin/zkServer.sh stop")
  fi
  local jar="target/s3mock/s3mock-$S3MOCK_VERSION-exec.jar"
  [ -f "$jar" ] || mvn -B -q -N dependency:copy -Dartifact="com.adobe.testing:s3mock:$S3MOCK_VERSION:jar:exec" -DoutputDirectory=target/s3mock
  if ! (exec 3<>/dev/tcp/127.0.0.1/9090) 2>/dev/null; then
    java -jar "$jar" --com.adobe.testing.s3mock.httpPort=9090 --server.port=0 \
      --com.adobe.testing.s3mock.domain.initialBuckets=dzda > target/s3mock.log 2>&1 &
    started+=("kill $!")
  fi
  wait_port Redis 6379; wait_port ZooKeeper 2181; wait_port S3Mock 9090
}

stop_started() {
  for ((i=${#started[@]}-1; i>=0; i--)); do ${started[$i]} >/dev/null 2>&1 || true; done
}

mkdir -p target
if [ "${1:-}" = services ]; then start_services; exit 0; fi

trap stop_started EXIT
start_services
mvn -B -q install -DskipTests
java -cp stubs/target/classes com.dorlerex.stubs.elasticsearch.ElasticsearchStub 9200 > target/es-stub.log 2>&1 &
started+=("kill $!")
java -jar stubs/target/dorlerex-stubs-1.0.0.jar > target/system-stub.log 2>&1 &
started+=("kill $!")
wait_port "Elasticsearch/preview stand-in" 9200; wait_port "system-service stand-in" 8081
echo "stand-in output: target/es-stub.log, target/system-stub.log"
java -jar app/target/dorlerex-app-1.0.0.jar
