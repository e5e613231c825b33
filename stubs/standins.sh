#!/usr/bin/env bash
# Starts the stand-in servers, runs the given command, stops them and exits with its status:
#   RTMP ingest       stubs/nginx-rtmp.conf  127.0.0.1:19350, recordings in target/standin/rtmp/
#   YouTube Data API  stubs/youtube_api.py   127.0.0.1:18443 (the pom points https.proxyHost at it)
set -u
cd "$(dirname "$0")/.."
run=$PWD/target/standin
mkdir -p "$run/rtmp" "$run/nginx"
sed "s|@RUN@|$run|g" stubs/nginx-rtmp.conf > "$run/nginx/nginx.conf"
nginx -p "$run/nginx/" -e "$run/nginx/error.log" -c "$run/nginx/nginx.conf" &
rtmp=$!
python3 stubs/youtube_api.py 18443 stubs/youtube_data.json "$run/api.pem" 2>"$run/api.log" &
api=$!
for port in 19350 18443; do
  for _ in $(seq 100); do (echo >/dev/tcp/127.0.0.1/$port) 2>/dev/null && break; sleep 0.1; done
done
"$@"
status=$?
kill -QUIT $rtmp 2>/dev/null
kill $api 2>/dev/null
wait $rtmp $api 2>/dev/null
exit $status
