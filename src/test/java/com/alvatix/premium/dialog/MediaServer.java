/*
 * Local HTTP server for tests. Callers register bytes and a content type per path with put or
 * page, and build absolute links with url. The one handler answers each request from those two
 * maps, supporting HEAD and a Range start offset. stop releases the port.
 */
package com.alvatix.premium.dialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Serves the test's pages and media files on 127.0.0.1 (HEAD, GET and byte ranges). */
public class MediaServer implements HttpHandler {
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new HashMap<>();
    private final Map<String, String> types = new HashMap<>();

    public MediaServer() throws IOException {
        // Port 0 lets the system pick a free port, so url() reads the bound port back instead of
        // assuming one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public MediaServer put(String path, String type, byte[] body) {
        bodies.put(path, body);
        types.put(path, type);
        return this;
    }

    public MediaServer page(String path, String html) {
        return put(path, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Fills a repeatable pattern of each index times 31 cut to a byte; for example, index 9 gives
     * 279, which is stored as 23.
     */
    public static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = bodies.get(exchange.getRequestURI().getPath());
        if (body == null) {
            // Unregistered paths get 404 with length -1, which sends no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start offset is read. For "bytes=100-199" the text between "bytes=" and '-'
            // gives 100, and the body is still sent to its end; "bytes=0-" is answered as a full
            // 200.
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        exchange.getResponseHeaders().set("Content-Type", types.get(exchange.getRequestURI().getPath()));
        int status = from > 0 ? 206 : 200;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            // HEAD reports the full length whatever the range, and -1 sends the headers without a
            // body.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length - from);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, body.length - from);
            out.close();
        }
        exchange.close();
    }
}
