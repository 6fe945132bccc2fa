package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the positioning server's beacon table, which RestWsTest asks for:
 * {@code GET /beacons?mapId=<map id>&appKey=<key>} answers with the JSON array of
 * stubs/data/beacons/<map id>.json (the shape MyBeacon.parseBluTollthVo reads), 404 for a map it
 * has no table for, 400 without a numeric mapId or without an appKey.
 * <p>
 * The table for map 1 has five beacons per floor (the corners of a 20 m square and its centre,
 * in Web Mercator metres near lon 116.3, lat 39.9), one UUID, the floor id as major:
 * {@link #FLOOR_1} and {@link #FLOOR_2}, the sample map's floors. The table for
 * {@link #UNPARSABLE_MAP_ID} is a JSON array of bare UUIDs, not beacons: a reply that does not parse.
 */
public class BeaconTableHandler implements HttpHandler {

    public static final long MAP_ID = 1;
    public static final long FLOOR_1 = 101;
    public static final long FLOOR_2 = 102;
    public static final long UNPARSABLE_MAP_ID = 3;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String mapId = null;
        String appKey = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (key.equals("mapId")) {
                mapId = value;
            } else if (key.equals("appKey")) {
                appKey = value;
            }
        }
        if (!"GET".equals(exchange.getRequestMethod()) || mapId == null || !mapId.matches("\\d+")
                || appKey == null) {
            StubServer.send(exchange, 400, null);
            return;
        }
        File table = StubServer.data("beacons/" + Long.parseLong(mapId) + ".json");
        if (!table.isFile()) {
            StubServer.send(exchange, 404, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        StubServer.send(exchange, 200, Files.readAllBytes(table.toPath()));
    }
}
