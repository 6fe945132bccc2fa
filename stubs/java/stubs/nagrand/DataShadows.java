/*
 * Robolectric shadows that answer the natives of the data classes in Java from one handle table:
 * every upcast returns its pointer unchanged, so one Node serves as element, feature, collection
 * or model. A Node's props map keys to element handles, its items list feature or layer handles,
 * and its geometry holds the handle of a JTS Geometry; the static helpers read these and give 0,
 * null, Long.MIN_VALUE or an empty list for a missing handle, key or index. A planar graph is
 * loaded by Plans from a file at an absolute path or else from the assets, and a read failure
 * gives 0.
 */
package stubs.nagrand;

import android.content.res.AssetManager;

import com.obrilio.nagrand.io.IOUtil;
import com.vividsolutions.jts.geom.Geometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-ins for the natives of com.obrilio.nagrand.data: elements, features, feature collections,
 * floor plans and the models read through Param, all Nodes in the handle table.
 */
public class DataShadows {

    static Node node(long address) {
        return Natives.get(address);
    }

    static long element(long ptr, String key) {
        Node node = node(ptr);
        Long address = node == null ? null : node.props.get(key);
        return address == null ? 0 : address;
    }

    static long item(long ptr, int index) {
        Node node = node(ptr);
        return node == null || index < 0 || index >= node.items.size() ? 0 : node.items.get(index);
    }

    /** The items of a collection or layer, copied under its lock (a layer changes as it is drawn). */
    static List<Long> features(long layer) {
        Node node = node(layer);
        if (node == null) {
            return Collections.emptyList();
        }
        synchronized (node) {
            return new ArrayList<>(node.items);
        }
    }

    static long featureId(long feature) {
        Node id = node(element(feature, "id"));
        return id == null ? Long.MIN_VALUE : id.getLong();
    }

    /** The feature of the collection or layer whose "id" is id, 0 when there is none. */
    static long find(long layer, long id) {
        for (long feature : features(layer)) {
            if (featureId(feature) == id) {
                return feature;
            }
        }
        return 0;
    }

    /** The feature's JTS geometry, null when there is none. */
    static Geometry geometry(long feature) {
        Node node = node(feature);
        return node == null ? null : Natives.<Geometry>get(node.geometry);
    }

    static int size(long ptr) {
        Node node = node(ptr);
        return node == null ? 0 : node.items.size();
    }

    @Implements(className = "com.obrilio.nagrand.data.Element", isInAndroidSdk = false)
    public static class ShadowElement {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long nGetLong(long ptr) {
            Node node = node(ptr);
            return node == null ? 0 : node.getLong();
        }

        @Implementation
        protected static int nGetInt(long ptr) {
            Node node = node(ptr);
            return node == null ? 0 : (int) node.getLong();
        }

        @Implementation
        protected static float nGetFloat(long ptr) {
            Node node = node(ptr);
            return node == null ? 0 : (float) node.getDouble();
        }

        @Implementation
        protected static double nGetDouble(long ptr) {
            Node node = node(ptr);
            return node == null ? 0 : node.getDouble();
        }

        @Implementation
        protected static boolean nGetBoolean(long ptr) {
            Node node = node(ptr);
            return node != null && node.getBoolean();
        }

        @Implementation
        protected static String nGetString(long ptr) {
            Node node = node(ptr);
            return node == null ? null : node.getString();
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.BasicElement", isInAndroidSdk = false)
    public static class ShadowBasicElement {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_Long(long value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_Int(int value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_String(String value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_Boolean(boolean value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_Float(float value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_Double(double value) {
            return Node.value(value);
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.MapElement", isInAndroidSdk = false)
    public static class ShadowMapElement {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_MapElement() {
            return Natives.put(new Node());
        }

        @Implementation
        protected static void nAddElement(long ptr, String key, long value) {
            node(ptr).props.put(key, value);
        }

        @Implementation
        protected static long nGetElement(long ptr, String key) {
            return element(ptr, key);
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.DataElement", isInAndroidSdk = false)
    public static class ShadowDataElement {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long nGetElement(long ptr, String key) {
            return element(ptr, key);
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.DataList", isInAndroidSdk = false)
    public static class ShadowDataList {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static int nGetSize(long ptr, int poiType) {
            return size(ptr);
        }

        @Implementation
        protected static long nGetPOI(long ptr, int index, int poiType) {
            return item(ptr, index);
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.Feature", isInAndroidSdk = false)
    public static class ShadowFeature {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_FeaturebyGeometry(long ptr, long elm) {
            Node feature = new Node();
            feature.geometry = ptr;
            Node properties = node(elm);
            if (properties != null) {
                feature.props.putAll(properties.props);
            }
            return Natives.put(feature);
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetCentroid(long ptr) {
            Geometry geometry = geometry(ptr);
            return geometry == null ? null : GeosShadows.coordinate(geometry.getCentroid().getCoordinate());
        }

        @Implementation
        protected static long nGetGeometry(long ptr) {
            Node feature = node(ptr);
            return feature == null ? 0 : feature.geometry;
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetTextureCentroid(long ptr) {
            Geometry geometry = geometry(ptr);
            return geometry == null ? null : GeosShadows.coordinate(geometry.getInteriorPoint().getCoordinate());
        }

        @Implementation
        protected static void nSetProperties(long ptr, String key, long elm) {
            node(ptr).props.put(key, elm);
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.FeatureCollection", isInAndroidSdk = false)
    public static class ShadowFeatureCollection {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_FeatureCollection(String name) {
            Node collection = new Node();
            collection.name = name;
            return Natives.put(collection);
        }

        /** The collection lists the feature's address; the feature stays one object. */
        @Implementation
        protected static void nAddFeature(long ptr, long feature) {
            node(ptr).items.add(feature);
        }

        @Implementation
        protected static long nGetFeature(long ptr, long id) {
            return find(ptr, id);
        }

        @Implementation
        protected static long nGetFeatureByIndex(long ptr, int i) {
            return item(ptr, i);
        }

        @Implementation
        protected static long nGetFirstFeature(long ptr) {
            return item(ptr, 0);
        }

        @Implementation
        protected static long nGetEndFeature(long ptr) {
            return item(ptr, size(ptr) - 1);
        }

        @Implementation
        protected static int nSize(long ptr) {
            return size(ptr);
        }

        @Implementation
        protected static String nGetName(long ptr) {
            Node collection = node(ptr);
            return collection == null ? null : collection.name;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.PlanarGraph", isInAndroidSdk = false)
    public static class ShadowPlanarGraph {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static int nGetLayerCount(long ptr) {
            return size(ptr);
        }

        @Implementation
        protected static long nGetFeatures(long ptr, int index) {
            return item(ptr, index);
        }

        /** An absolute path is read from the file system, any other from the assets. */
        @Implementation
        protected static long nCreatePlanarGraph(AssetManager am, String path) {
            try {
                return Plans.load(IOUtil.readFromStream(path.startsWith(File.separator)
                        ? new FileInputStream(path) : am.open(path)));
            } catch (IOException e) {
                return 0;
            }
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.LocationModel", isInAndroidSdk = false)
    public static class ShadowLocationModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.PlanarGraphModel", isInAndroidSdk = false)
    public static class ShadowPlanarGraphModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.FloorModel", isInAndroidSdk = false)
    public static class ShadowFloorModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.BuildingModel", isInAndroidSdk = false)
    public static class ShadowBuildingModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.MapModel", isInAndroidSdk = false)
    public static class ShadowMapModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.RegionModel", isInAndroidSdk = false)
    public static class ShadowRegionModel {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.LocationList", isInAndroidSdk = false)
    public static class ShadowLocationList {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.data.LocationPagingList", isInAndroidSdk = false)
    public static class ShadowLocationPagingList {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }
}
