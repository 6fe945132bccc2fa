package stubs.nagrand;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's data elements: one class serves a basic value (BasicElement, Value),
 * a keyed map (MapElement and every DataElement's properties), a list (DataList, a layer's
 * features, a plan's layers) and a feature (its geometry's address). Keyed and listed elements
 * are held by address.
 */
public class Node {

    /** Value type codes, as core.Value reads them. */
    public static final int NIL = 0, INT32 = 1, UINT32 = 2, INT64 = 3, UINT64 = 4, FLOAT = 5,
            DOUBLE = 6, BOOL = 7, STRING = 8, ARRAY = 9, MAP = 10;

    public Object value;
    public int type = MAP;
    public String name;
    public long geometry;
    public final Map<String, Long> props = new LinkedHashMap<>();
    public final List<Long> items = new ArrayList<>();

    public Node() {
    }

    public Node(Object value) {
        this.value = value;
        this.type = value instanceof Integer ? INT32 : value instanceof Long ? INT64
                : value instanceof Float ? FLOAT : value instanceof Double ? DOUBLE
                : value instanceof Boolean ? BOOL : value instanceof String ? STRING : NIL;
    }

    public static long value(Object value) {
        return Natives.put(new Node(value));
    }

    public Node child(String key) {
        Long address = props.get(key);
        return address == null ? null : Natives.<Node>get(address);
    }

    public void set(String key, Object value) {
        props.put(key, value(value));
    }

    public long getLong() {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public double getDouble() {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return getLong();
    }

    public boolean getBoolean() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return getLong() != 0;
    }

    public String getString() {
        if (value == null) {
            return null;
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /** A JSON value as an element: objects become keyed maps, arrays lists. */
    public static Node fromJson(Object json) {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Node node = new Node();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.props.put(key, Natives.put(fromJson(object.opt(key))));
            }
            return node;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Node node = new Node();
            node.type = ARRAY;
            for (int i = 0; i < array.length(); i++) {
                node.items.add(Natives.put(fromJson(array.opt(i))));
            }
            return node;
        }
        if (json == null || json == JSONObject.NULL) {
            return new Node(null);
        }
        if (json instanceof Integer) {
            return new Node((long) (Integer) json);
        }
        return new Node(json);
    }
}
