package stubs.nagrand;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the natives of com.obrilio.nagrand.position.util.PositioningUtil: positioning a
 * location on a floor's feature layer. Nothing is drawn; the layer keeps the last location put on
 * it (the floor collection index, x, y, z) and the id of its feature that holds the point (the
 * smallest by area where several do, Long.MIN_VALUE where none does).
 */
public class PositioningUtilShadows {

    /** The last location positioned on a layer. */
    public static class Positioned {
        public final long collectionIndex;
        public final double x, y, z;
        public final long featureId;

        Positioned(long collectionIndex, double x, double y, double z, long featureId) {
            this.collectionIndex = collectionIndex;
            this.x = x;
            this.y = y;
            this.z = z;
            this.featureId = featureId;
        }
    }

    static final Map<Long, Positioned> POSITIONED = new ConcurrentHashMap<>();

    /** The last location positioned on the layer at that address, or null. */
    public static Positioned positioned(long layer) {
        return POSITIONED.get(layer);
    }

    @Implements(className = "com.obrilio.nagrand.position.util.PositioningUtil", isInAndroidSdk = false)
    public static class ShadowPositioningUtil {
        @Implementation
        protected static void nPositionLocation(long collectionIndex, long layerIndex, double x, double y, double z) {
            Point point = GeosShadows.FACTORY.createPoint(new Coordinate(x, y));
            long found = Long.MIN_VALUE;
            double area = Double.MAX_VALUE;
            for (long feature : DataShadows.features(layerIndex)) {
                Geometry geometry = DataShadows.geometry(feature);
                if (geometry != null && geometry.covers(point) && geometry.getArea() < area) {
                    found = DataShadows.featureId(feature);
                    area = geometry.getArea();
                }
            }
            POSITIONED.put(layerIndex, new Positioned(collectionIndex, x, y, z, found));
        }
    }
}
