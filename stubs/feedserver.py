#!/usr/bin/env python3
"""Stand-in for the app's feed server (R.string.feedurl), which cannot be had here.

Serves one feed file over HTTP on 127.0.0.1, reading it from disk at each request, so that an
edited file shows in the app at the next refresh. Every path answers with the feed.
Usage: python3 stubs/feedserver.py [FEED_FILE] [PORT]   (defaults: stubs/feed.txt, 8642)
"""
import http.server
import os
import sys

FEED = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'feed.txt')
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8642


class FeedHandler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        with open(FEED, 'rb') as feed:
            body = feed.read()
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    http.server.ThreadingHTTPServer(('127.0.0.1', PORT), FeedHandler).serve_forever()
