package stubs.rtls;

import stubs.nagrand.Natives;
import stubs.nagrand.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the containers that the rtls-beacon and nagrand-pdr libraries both have (Value,
 * StringValueMap, Vector by element kind, the acceleration and orientation samples): the natives
 * of the same name in rtls_beaconJNI and pdr_JNI hand on to these. Values and maps are
 * stubs.nagrand.Node objects in the handle table. A map keeps a copy of each value added, frees
 * its copies with itself and gives out a new copy, which the caller owns, on each get (0 for a
 * missing key). A vector keeps the addresses of the elements added, in order; their owners free
 * them.
 */
public final class Containers {

    /** One acceleration sample (m/s^2) with its time in milliseconds. */
    public static class Acceleration {
        public final double x, y, z;
        public final long stamp;

        Acceleration(double x, double y, double z, long stamp) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.stamp = stamp;
        }

        public double magnitude() {
            return Math.sqrt(x * x + y * y + z * z);
        }
    }

    /** One orientation sample, angles in degrees, with its time in milliseconds. */
    public static class Orientation {
        public final double azimuth, pitch, roll;
        public final long stamp;

        Orientation(double azimuth, double pitch, double roll, long stamp) {
            this.azimuth = azimuth;
            this.pitch = pitch;
            this.roll = roll;
            this.stamp = stamp;
        }
    }

    /** A vector: its element kind and the elements' addresses. */
    public static class Cells {
        public final int type;
        public final List<Long> items = new ArrayList<>();

        Cells(int type) {
            this.type = type;
        }
    }

    private Containers() {
    }

    public static long newValue(Object value) {
        return Node.value(value);
    }

    public static void deleteValue(long ptr) {
        Natives.delete(ptr);
    }

    public static Node value(long ptr) {
        Node node = Natives.get(ptr);
        return node == null ? new Node(null) : node;
    }

    public static long newMap() {
        return Natives.put(new Node());
    }

    public static void deleteMap(long ptr) {
        Node map = Natives.get(ptr);
        if (map != null) {
            for (long value : map.props.values()) {
                Natives.delete(value);
            }
        }
        Natives.delete(ptr);
    }

    public static void mapAdd(long ptr, String key, long value) {
        Long old = Natives.<Node>get(ptr).props.put(key, Node.value(value(value).value));
        if (old != null) {
            Natives.delete(old);
        }
    }

    public static long mapGet(long ptr, String key) {
        Node value = Natives.<Node>get(ptr).child(key);
        return value == null ? 0 : Node.value(value.value);
    }

    /** A number kept in a map under the key, or the fallback when the map or the key is missing. */
    public static double number(long map, String key, double fallback) {
        Node node = Natives.get(map);
        Node value = node == null ? null : node.child(key);
        return value == null || value.value == null ? fallback : value.getDouble();
    }

    /** A new map holding the given entries, owned by the caller. */
    public static long newMap(Map<String, Object> entries) {
        long ptr = newMap();
        Node map = Natives.get(ptr);
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            map.props.put(entry.getKey(), Node.value(entry.getValue()));
        }
        return ptr;
    }

    public static long newVector(int type) {
        return Natives.put(new Cells(type));
    }

    public static void deleteVector(long ptr) {
        Natives.delete(ptr);
    }

    public static long vectorGet(long ptr, int index) {
        return Natives.<Cells>get(ptr).items.get(index);
    }

    public static void vectorAdd(long ptr, long element) {
        Natives.<Cells>get(ptr).items.add(element);
    }

    public static int vectorSize(long ptr) {
        Cells cells = Natives.get(ptr);
        return cells == null ? 0 : cells.items.size();
    }

    public static void vectorClear(long ptr) {
        Natives.<Cells>get(ptr).items.clear();
    }

    /** The elements of a vector, in order (none for address 0). */
    public static <T> List<T> elements(long ptr) {
        List<T> elements = new ArrayList<>();
        Cells cells = Natives.get(ptr);
        if (cells != null) {
            for (long item : cells.items) {
                elements.add(Natives.<T>get(item));
            }
        }
        return elements;
    }

    public static long newAcceleration(double x, double y, double z, long stamp) {
        return Natives.put(new Acceleration(x, y, z, stamp));
    }

    public static long newOrientation(double azimuth, double pitch, double roll, long stamp) {
        return Natives.put(new Orientation(azimuth, pitch, roll, stamp));
    }

    public static void delete(long ptr) {
        Natives.delete(ptr);
    }
}
