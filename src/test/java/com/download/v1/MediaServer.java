/*
 * Runs a small HTTP server on a free loopback port whose answer for each path is set by the tests.
 * serve installs or replaces the handler for a path, url builds an address from the bound port,
 * stop shuts the server down, and bytes makes bodies to compare against. Every handler appends its
 * request's path and Range header to ranges before answering. Handlers read noLength as they
 * answer, so switching it affects later requests on every path.
 */
package com.download.v1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves bytes on 127.0.0.1 for the transfer tests: with Range, the asked part with 206, unless
 * the path is set to answer otherwise. Keeps the Range header of each request.
 */
public class MediaServer {
    /**
     * Handlers add to this list on pool threads while the test thread reads it, hence the
     * synchronized wrapper; each entry is "path range", with "null" as the range when no header
     * was sent.
     */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** Set: answers are sent chunked, with no Content-Length. */
    public volatile boolean noLength;
    private final HttpServer http;

    public MediaServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads back the one chosen.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each request its own thread, so a slow answer does not hold up
        // others.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    /**
     * status 206 honours Range; any other status is sent whole. slowMs pauses after each 8 KB.
     * Serving a path again replaces its answer.
     */
    public void serve(String path, final int status, final String type, final byte[] bytes, final int slowMs) {
        try {
            // removeContext throws IllegalArgumentException when the path has no handler yet,
            // which is why the first serve of a path ignores it.
            http.removeContext(path);
        } catch (IllegalArgumentException notServedYet) {
        }
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                ranges.add(ex.getRequestURI().getPath() + " " + range);
                int from = 0;
                int code = status;
                if (status == 206) {
                    // Takes the start offset from a header such as "bytes=16384-", giving 16384;
                    // with no header the answer starts at 0.
                    from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                    // An offset at or past the end gets 416 with no body, e.g. "bytes=40000-" on a
                    // 40000-byte body.
                    if (from >= bytes.length) {
                        ex.sendResponseHeaders(416, -1);
                        ex.close();
                        return;
                    }
                    // The range always runs to the last byte: from 16384 of 40000 the header is
                    // "bytes 16384-39999/40000".
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                }
                ex.getResponseHeaders().set("Content-Type", type);
                // For HttpServer, a length of 0 means a chunked body; otherwise it is the bytes
                // left from the offset, the whole body when the status is not 206.
                ex.sendResponseHeaders(code, noLength ? 0 : bytes.length - from);
                try (OutputStream out = ex.getResponseBody()) {
                    // Writes 8192-byte pieces and flushes each one, so the client sees data before
                    // each pause.
                    for (int i = from; i < bytes.length; i += 8192) {
                        out.write(bytes, i, Math.min(8192, bytes.length - i));
                        out.flush();
                        if (slowMs > 0) {
                            Thread.sleep(slowMs);
                        }
                    }
                } catch (InterruptedException | IOException ignored) {
                } finally {
                    ex.close();
                }
            }
        });
    }

    public void stop() {
        http.stop(0);
    }

    public static byte[] bytes(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // A fixed pattern of size bytes, so every call with the same size gives equal arrays.
            bytes[i] = (byte) (i * 31 + i / 251);
        }
        return bytes;
    }
}
