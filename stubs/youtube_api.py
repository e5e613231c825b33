#!/usr/bin/env python3
"""Stand-in for the YouTube Data API v3 (Google's server can't be had here).

A proxy on 127.0.0.1 that tunnels CONNECT to itself, speaks TLS with the certificate the build
makes for www.googleapis.com (target/standin/api.pem), and answers the three calls the app makes
from its data file: liveBroadcasts.list (mine, broadcastType), liveStreams.list (id, part cdn)
and liveChatMessages.list (liveChatId). The account comes from the bearer token that the sign-in
stand-in (GoogleAuthUtil) makes from the account name. Every answer is computed from the data and
the request; an account without live streaming gets the API's 403 error.

Usage: youtube_api.py PORT DATA_JSON CERT_PEM
"""
import json
import ssl
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PORT, DATA, CERT = int(sys.argv[1]), sys.argv[2], sys.argv[3]
TOKEN_PREFIX = "standin."


def error(code, reason, message):
    return code, {"error": {"code": code, "message": message,
                            "errors": [{"domain": "youtube.api", "reason": reason, "message": message}]}}


def parts(query):
    return set(query.get("part", [""])[0].split(","))


def list_broadcasts(account, query):
    if query.get("mine", [""])[0] != "true":
        return error(400, "incompatibleParameters", "Only mine=true is served here.")
    kind = query.get("broadcastType", ["event"])[0]
    wanted = parts(query)
    items = []
    for b in account.get("broadcasts", []):
        if kind != "all" and b.get("broadcastType", "event") != kind:
            continue
        item = {"kind": "youtube#liveBroadcast", "id": b["id"]}
        if "snippet" in wanted:
            item["snippet"] = {"title": b.get("title", ""), "channelId": b.get("channelId", ""),
                               "liveChatId": b.get("liveChatId")}
        if "status" in wanted:
            item["status"] = {"privacyStatus": b.get("privacyStatus", "public")}
        if "contentDetails" in wanted:
            item["contentDetails"] = {"boundStreamId": b.get("boundStreamId")}
        items.append(item)
    return 200, {"kind": "youtube#liveBroadcastListResponse", "items": items}


def list_streams(account, query):
    ids = query.get("id", [""])[0].split(",")
    wanted = parts(query)
    items = []
    for s in account.get("streams", []):
        if s["id"] not in ids:
            continue
        item = {"kind": "youtube#liveStream", "id": s["id"]}
        if "cdn" in wanted:
            item["cdn"] = {"ingestionInfo": {"ingestionAddress": s.get("ingestionAddress"),
                                             "streamName": s.get("streamName")}}
        items.append(item)
    return 200, {"kind": "youtube#liveStreamListResponse", "items": items}


def list_messages(account, query):
    chat_id = query.get("liveChatId", [""])[0]
    chats = account.get("chats", {})
    if chat_id not in chats:
        return error(404, "liveChatNotFound", "The live chat that you are trying to retrieve cannot be found.")
    items = [{"kind": "youtube#liveChatMessage", "id": m["id"],
              "snippet": {"liveChatId": chat_id, "displayMessage": m["text"], "publishedAt": m["publishedAt"]},
              "authorDetails": {"displayName": m["author"]}} for m in chats[chat_id]]
    return 200, {"kind": "youtube#liveChatMessageListResponse", "items": items}


ROUTES = {"/youtube/v3/liveBroadcasts": list_broadcasts,
          "/youtube/v3/liveStreams": list_streams,
          "/youtube/v3/liveChat/messages": list_messages}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    tls = None

    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        if Handler.tls is None:
            Handler.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            Handler.tls.load_cert_chain(CERT)
        self.close_connection = True
        try:
            Handler(Handler.tls.wrap_socket(self.connection, server_side=True), self.client_address, self.server)
        except (ssl.SSLError, OSError) as e:
            self.log_message("tunnel: %s", e)

    def do_GET(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path)
        with open(DATA) as f:
            accounts = json.load(f)["accounts"]
        auth = self.headers.get("Authorization", "")
        name = auth[len("Bearer " + TOKEN_PREFIX):] if auth.startswith("Bearer " + TOKEN_PREFIX) else None
        if route is None:
            status, body = error(404, "notFound", "No such call: " + url.path)
        elif name not in accounts:
            status, body = error(401, "authError", "Invalid Credentials")
        elif not accounts[name].get("liveStreamingEnabled", False):
            status, body = error(403, "liveStreamingNotEnabled", "The user is not enabled for live streaming.")
        else:
            status, body = route(accounts[name], parse_qs(url.query))
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
