/*
 * Every geometry handle is a Natives address of a JTS Geometry, and each upcast returns its
 * argument, so a Point, Polygon or collection handle can be passed wherever a Geometry is read.
 * typeOf tests LinearRing before LineString because in JTS a LinearRing is also a LineString. For
 * an unknown handle, the geometry reads give -1, null or 0. nCreateGeometryByObjct copies the
 * buffer's remaining bytes through a duplicate, which leaves the caller's position unmoved, and it
 * answers 0 when the bytes are not WKB. Deleting removes a handle whatever its reference count.
 */
package stubs.nagrand;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-ins for the natives of com.obrilio.nagrand.geos: geometries are JTS geometries in the
 * handle table, made from the WKB that GeometryFactory writes; coordinate sequences are
 * coordinate arrays.
 */
public class GeosShadows {

    static final GeometryFactory FACTORY = new GeometryFactory();

    /** The engine's geometry type codes. */
    public static int typeOf(Geometry geometry) {
        if (geometry instanceof Point) {
            return 0;
        } else if (geometry instanceof LinearRing) {
            return 2;
        } else if (geometry instanceof LineString) {
            return 1;
        } else if (geometry instanceof Polygon) {
            return 3;
        } else if (geometry instanceof MultiPoint) {
            return 4;
        } else if (geometry instanceof MultiLineString) {
            return 5;
        } else if (geometry instanceof MultiPolygon) {
            return 6;
        }
        return 7;
    }

    public static com.obrilio.nagrand.geos.Coordinate coordinate(Coordinate c) {
        return c == null ? null : new com.obrilio.nagrand.geos.Coordinate(c.x, c.y, c.z);
    }

    @Implements(className = "com.obrilio.nagrand.geos.GeometryFactory", isInAndroidSdk = false)
    public static class ShadowGeometryFactory {
        @Implementation
        protected static int nGetGeometryTypeByPtr(long p) {
            Geometry geometry = Natives.get(p);
            return geometry == null ? -1 : typeOf(geometry);
        }

        @Implementation
        protected static long nGetGeometryPtrByPtr(long p) {
            return p;
        }

        @Implementation
        protected static long nCreateGeometryByObjct(ByteBuffer buffer) {
            byte[] wkb = new byte[buffer.remaining()];
            buffer.duplicate().get(wkb);
            try {
                return Natives.put(new WKBReader(FACTORY).read(wkb));
            } catch (ParseException e) {
                return 0;
            }
        }

        @Implementation
        protected static long nCreateMultiPolygon(long[] ptr) {
            Polygon[] polygons = new Polygon[ptr.length];
            for (int i = 0; i < ptr.length; i++) {
                polygons[i] = Natives.get(ptr[i]);
            }
            return Natives.put(FACTORY.createMultiPolygon(polygons));
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.Geometry", isInAndroidSdk = false)
    public static class ShadowGeometry {
        @Implementation
        protected static void delete_Geometry(long ptrAddress) {
            Natives.delete(ptrAddress);
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetCoordinate(long ptrAddress) {
            Geometry geometry = Natives.get(ptrAddress);
            return geometry == null ? null : coordinate(geometry.getCoordinate());
        }

        @Implementation
        protected static long nGetCoordinates(long ptrAddress) {
            Geometry geometry = Natives.get(ptrAddress);
            return geometry == null ? 0 : Natives.put(geometry.getCoordinates());
        }

        @Implementation
        protected static String nGetGeometryType(long ptrAddress) {
            Geometry geometry = Natives.get(ptrAddress);
            return geometry == null ? null : geometry.getGeometryType();
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.CoordinateSequence", isInAndroidSdk = false)
    public static class ShadowCoordinateSequence {
        @Implementation
        protected void nDelete(long p) {
            Natives.delete(p);
        }

        @Implementation
        protected int nGetSize(long p) {
            Coordinate[] coordinates = Natives.get(p);
            return coordinates == null ? 0 : coordinates.length;
        }

        @Implementation
        protected com.obrilio.nagrand.geos.Coordinate nGetCoordinate(long p, int i) {
            Coordinate[] coordinates = Natives.get(p);
            return coordinate(coordinates[i]);
        }

        @Implementation
        protected double nGetCoordinateX(long p, int i) {
            Coordinate[] coordinates = Natives.get(p);
            return coordinates[i].x;
        }

        @Implementation
        protected double nGetCoordinateY(long p, int i) {
            Coordinate[] coordinates = Natives.get(p);
            return coordinates[i].y;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.Point", isInAndroidSdk = false)
    public static class ShadowPoint {
        @Implementation
        protected static long new_Point(double x, double y) {
            return Natives.put(FACTORY.createPoint(new Coordinate(x, y)));
        }

        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.LineString", isInAndroidSdk = false)
    public static class ShadowLineString {
        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.Polygon", isInAndroidSdk = false)
    public static class ShadowPolygon {
        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.MultiPolygon", isInAndroidSdk = false)
    public static class ShadowMultiPolygon {
        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.MultiPoint", isInAndroidSdk = false)
    public static class ShadowMultiPoint {
        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.GeometryCollection", isInAndroidSdk = false)
    public static class ShadowGeometryCollection {
        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }

    @Implements(className = "com.obrilio.nagrand.geos.CoordinateArraySequence", isInAndroidSdk = false)
    public static class ShadowCoordinateArraySequence {
        @Implementation
        protected static long upcast(long p) {
            return p;
        }
    }
}
