package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Stand-in for the SDK's remote servers: one small HTTP server on 127.0.0.1 (a free port),
 * started in-process by the tests and the example, serving from stubs/data/. Every URL the code
 * builds from a setting or a constructor argument is pointed at url().
 */
public final class StubServer {

    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        StubServer stub = new StubServer(server);
        server.createContext("/map/", new MapFileHandler());
        server.createContext("/beacons", new BeaconTableHandler());
        server.createContext("/trail", new FixTrailHandler());
        server.start();
        return stub;
    }

    /** The base url, such as http://127.0.0.1:40123, with no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A file of stubs/data/. */
    public static File data(String name) {
        String base = System.getProperty("basedir", System.getProperty("user.dir"));
        return new File(new File(base, "stubs/data"), name);
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
