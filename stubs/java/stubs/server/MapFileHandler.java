package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the map server's map file: GET /map/{id}/file answers stubs/data/map/{id}.json with
 * an ETag made from its content, 304 (no body) when If-None-Match carries that ETag, and 404 for a
 * map id with no file.
 */
final class MapFileHandler implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/map/(\\d+)/file");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, null);
            return;
        }
        File file = matcher.matches() ? StubServer.data("map/" + matcher.group(1) + ".json") : null;
        if (file == null || !file.isFile()) {
            StubServer.send(exchange, 404, "no such map".getBytes("UTF-8"));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String etag = etag(body);
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            StubServer.send(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        StubServer.send(exchange, 200, body);
    }

    private static String etag(byte[] body) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                sb.append(String.format("%02x", b));
            }
            return sb.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
