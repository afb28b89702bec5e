// Stands in for the speed-test endpoint (host h5.example, path /wifi/networkSpeed.test) of the
// app's backend: answers the delay ping, sends a download of N bytes and accepts an upload.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

// ?type=ping: empty 200; ?type=download&size=N: N bytes; POST ?type=upload: reads the body, {"size":N}.
public final class SpeedTestHandler implements HttpHandler {

    private static final long MAX_DOWNLOAD = 64L * 1024 * 1024;
    private static final int CHUNK = 64 * 1024;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getRawQuery();
            String type = param(query, "type");
            if ("ping".equals(type)) {
                exchange.sendResponseHeaders(200, -1);
            } else if ("download".equals(type)) {
                download(exchange, param(query, "size"));
            } else if ("upload".equals(type) && "POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                upload(exchange);
            } else {
                exchange.sendResponseHeaders(400, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static void download(HttpExchange exchange, String sizeParam) throws IOException {
        long size;
        try {
            size = Long.parseLong(sizeParam);
        } catch (NumberFormatException e) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        if (size < 0 || size > MAX_DOWNLOAD) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
        byte[] chunk = new byte[CHUNK];
        try (OutputStream out = exchange.getResponseBody()) {
            long left = size;
            while (left > 0) {
                int n = (int) Math.min(chunk.length, left);
                out.write(chunk, 0, n);
                left -= n;
            }
        }
    }

    private static void upload(HttpExchange exchange) throws IOException {
        long total = 0;
        byte[] chunk = new byte[CHUNK];
        try (InputStream in = exchange.getRequestBody()) {
            int n;
            while ((n = in.read(chunk)) >= 0) {
                total += n;
            }
        }
        byte[] body = ("{\"size\":" + total + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : pair.substring(eq + 1);
            }
        }
        return null;
    }
}
