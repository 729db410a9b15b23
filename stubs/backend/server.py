#!/usr/bin/env python3
"""Stand-in for the app's backend: serves the config JSON and the web banner, stores push registrations.

Python 3 standard library only. Listens on 127.0.0.1, port BACKEND_PORT (default 8765); stores what
it receives under BACKEND_DATA (default /tmp/rsvce-backend). Exits cleanly on SIGTERM or SIGINT.

Routes:
  GET|POST /<package>.json         -> config.json (a POST's form field "request" is stored)
  POST     /push/api-user/         -> the JSON body is stored; answers {"success": true, ...}
  GET      /a/<package>.banner.html -> banner.html
"""

import json
import os
import re
import signal
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CONFIG_FILE = os.path.join(HERE, "config.json")
BANNER_FILE = os.path.join(HERE, "banner.html")
DATA_DIR = os.environ.get("BACKEND_DATA", "/tmp/rsvce-backend")
PORT = int(os.environ.get("BACKEND_PORT", "8765"))

CONFIG_PATH = re.compile(r"^/([A-Za-z0-9_.]+)\.json$")
BANNER_PATH = re.compile(r"^/a/([A-Za-z0-9_.]+)\.banner\.html$")
PUSH_PATH = re.compile(r"^/push/api-user/?$")

_lock = threading.Lock()


def append_record(name, record):
    """Appends one JSON line to DATA_DIR/name and returns how many lines the file now holds."""
    os.makedirs(DATA_DIR, exist_ok=True)
    path = os.path.join(DATA_DIR, name)
    with _lock:
        with open(path, "a", encoding="utf-8") as out:
            out.write(json.dumps(record, ensure_ascii=False) + "\n")
        with open(path, encoding="utf-8") as done:
            return sum(1 for _ in done)


class Handler(BaseHTTPRequestHandler):
    server_version = "rsvce-backend/1"

    def _path(self):
        return urlsplit(self.path).path

    def _body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def _send(self, status, content_type, payload):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def _send_file(self, path, content_type):
        with open(path, "rb") as source:
            self._send(200, content_type, source.read())

    def _send_json(self, status, obj):
        self._send(status, "application/json", json.dumps(obj).encode("utf-8"))

    def do_GET(self):
        path = self._path()
        if CONFIG_PATH.match(path):
            self._send_file(CONFIG_FILE, "application/json")
        elif BANNER_PATH.match(path):
            self._send_file(BANNER_FILE, "text/html")
        else:
            self._send_json(404, {"success": False, "error": "not found"})

    def do_POST(self):
        path = self._path()
        body = self._body()
        config = CONFIG_PATH.match(path)
        if config:
            form = parse_qs(body.decode("utf-8", "replace"))
            append_record("config-requests.jsonl", {
                "time": int(time.time()),
                "package": config.group(1),
                "request": form.get("request", [""])[0],
            })
            self._send_file(CONFIG_FILE, "application/json")
        elif PUSH_PATH.match(path):
            try:
                user = json.loads(body.decode("utf-8") or "{}")
            except ValueError:
                self._send_json(400, {"success": False, "error": "body is not JSON"})
                return
            count = append_record("push-users.jsonl", {"time": int(time.time()), "user": user})
            self._send_json(200, {"success": True, "message": "registered", "id": count})
        else:
            self._send_json(404, {"success": False, "error": "not found"})

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + (fmt % args) + "\n")


def main():
    try:
        server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    except OSError as error:
        # One line, so a caller reading the first line sees why (e.g. another backend holds the port).
        print("backend cannot listen on 127.0.0.1:%d: %s" % (PORT, error.strerror), flush=True)
        return 2
    server.daemon_threads = True

    def stop(signum, frame):
        threading.Thread(target=server.shutdown, daemon=True).start()

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("backend listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    finally:
        server.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main())
