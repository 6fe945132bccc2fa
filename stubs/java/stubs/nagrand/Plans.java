package stubs.nagrand;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Stand-in for the engine's floor-plan loader. A plan is one entry of the map server's
 * planarGraphs array: {"id", "mapId", "layers": [{"name", "features": [{"wkt", "properties"}]}]}
 * in Web Mercator metres. The plan becomes a Node whose keys are the entry's own and whose items
 * are its layers; a layer is a Node named after it whose items are its features; each feature
 * knows its plan's id under "planar_graph".
 */
public final class Plans {

    private Plans() {
    }

    /** The address of the plan made from the JSON text, 0 when the text is not a plan. */
    public static long load(String text) {
        try {
            return Natives.put(plan(new JSONObject(text)));
        } catch (JSONException | ParseException e) {
            return 0;
        }
    }

    public static Node plan(JSONObject json) throws JSONException, ParseException {
        Node plan = new Node();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"layers".equals(key)) {
                plan.props.put(key, Natives.put(Node.fromJson(json.get(key))));
            }
        }
        long planId = json.optLong("id");
        WKTReader reader = new WKTReader();
        JSONArray layers = json.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layerJson = layers.getJSONObject(i);
            Node layer = new Node();
            layer.name = layerJson.optString("name");
            JSONArray features = layerJson.optJSONArray("features");
            for (int j = 0; features != null && j < features.length(); j++) {
                JSONObject featureJson = features.getJSONObject(j);
                JSONObject properties = featureJson.optJSONObject("properties");
                Node feature = Node.fromJson(properties == null ? new JSONObject() : properties);
                feature.type = Node.MAP;
                if (!feature.props.containsKey("planar_graph")) {
                    feature.set("planar_graph", planId);
                }
                feature.geometry = Natives.put(reader.read(featureJson.getString("wkt")));
                layer.items.add(Natives.put(feature));
            }
            plan.items.add(Natives.put(layer));
        }
        return plan;
    }
}
