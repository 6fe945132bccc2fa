package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the fix-trail upload that PostServerFilter posts to: {@code POST /trail} with a
 * JSON object (a batch: id_type, id_data, appKey and its coordinates) keeps it and answers 200;
 * {@code GET /trail} answers with the JSON array of every batch kept, in the order received.
 */
public class FixTrailHandler implements HttpHandler {

    private final List<String> batches = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{") || !body.endsWith("}")) {
                StubServer.send(exchange, 400, null);
                return;
            }
            synchronized (batches) {
                batches.add(body);
            }
            StubServer.send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(exchange.getRequestMethod())) {
            String body;
            synchronized (batches) {
                body = "[" + String.join(",", batches) + "]";
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            StubServer.send(exchange, 200, body.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(exchange, 405, null);
        }
    }
}
