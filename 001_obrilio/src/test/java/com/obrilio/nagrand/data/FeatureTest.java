/*
 * Robolectric tests of the geometry wrappers and features. Shapes are built through
 * GeometryFactory and the builders, and checks confirm that types, coordinate counts and values
 * survive the round trip, and that empty input yields null. A feature built with a polygon and
 * typed attributes must give each attribute back through a Param of the right class, and give the
 * polygon's centroid.
 */
package com.obrilio.nagrand.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.CoordinateSequence;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.geos.LineString;
import com.obrilio.nagrand.geos.MultiPoint;
import com.obrilio.nagrand.geos.MultiPolygon;
import com.obrilio.nagrand.geos.Point;
import com.obrilio.nagrand.geos.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureTest {

    /**
     * A closed ring has five coordinates, the last one repeating the first; all the counts below
     * depend on this.
     */
    private static Coordinate[] square(double x, double y, double side) {
        return new Coordinate[]{new Coordinate(x, y), new Coordinate(x + side, y),
                new Coordinate(x + side, y + side), new Coordinate(x, y + side), new Coordinate(x, y)};
    }

    @Test
    public void geometriesKeepTheirCoordinates() {
        Point point = GeometryFactory.createPoint(new Coordinate(3, 4));
        assertEquals("Point", point.getGeometryType());
        assertEquals(3, point.getCoordinate().getX(), 0);

        LineString line = GeometryFactory.createLineString(new Coordinate[]{new Coordinate(0, 0), new Coordinate(10, 5)});
        CoordinateSequence sequence = line.getCoordinates();
        assertEquals(2, sequence.size());
        assertEquals(10, sequence.getX(1), 0);
        assertEquals(5, sequence.getCoordinate(1).getY(), 0);

        // Passing null as the second argument makes a polygon without holes.
        Polygon polygon = GeometryFactory.createPolygon(GeometryFactory.createLinearRing(square(0, 0, 10)), null);
        MultiPolygon multi = GeometryFactory.createMultiPolygon(new Polygon[]{polygon,
                GeometryFactory.createPolygon(GeometryFactory.createLinearRing(square(20, 0, 10)), null)});
        assertEquals("MultiPolygon", multi.getGeometryType());
        // Two squares of five coordinates each give 10, so the multi-polygon lists every ring's
        // points, closing points included.
        assertEquals(10, multi.getCoordinates().size());
        MultiPoint points = GeometryFactory.createMultiPoint(square(0, 0, 1));
        // A multipoint built from the ring's five coordinates keeps all five, including the
        // repeated closing one.
        assertEquals(5, points.getCoordinates().size());
        // Rewrapping the raw pointer without ownership must still produce the concrete subtype,
        // not a plain Geometry.
        assertTrue(GeometryFactory.createGeometryByPtr(MultiPoint.getPtrAddress(points), false) instanceof MultiPoint);

        // A builder with no coordinates builds null, and a null coordinate array also gives null
        // rather than an error.
        assertNull(new Geometry.BuilderPoint().build());
        assertNull(GeometryFactory.createLineString((Coordinate[]) null));
    }

    @Test
    public void aFeatureKeepsItsGeometryAndAttributes() {
        Feature feature = new Feature.Builder()
                .addGeometry(new Geometry.BuilderPolygon().addCoodinate(square(0, 0, 10)))
                .add("id", 7L)
                .add("name", "shop")
                .add("open", true)
                .add("area", 100.5)
                .build();

        // Each Param reads the attribute under its key and returns it as the given class: a long,
        // a string, a boolean and a double.
        assertEquals(7L, (long) new Param<>("id", Long.class).get(feature));
        assertEquals("shop", new Param<>("name", String.class).get(feature));
        assertTrue(new Param<>("open", Boolean.class).get(feature));
        assertEquals(100.5, new Param<>("area", Double.class).get(feature), 0);

        // For the 10 by 10 square at the origin the centroid is (5, 5).
        Coordinate centroid = feature.getCentroid();
        assertEquals(5, centroid.getX(), 1e-9);
        assertEquals(5, centroid.getY(), 1e-9);
        Geometry geometry = feature.getGeometry();
        assertTrue(geometry instanceof Polygon);
        assertEquals(5, geometry.getCoordinates().size());

        MapElement element = new MapElement();
        // The same Param lookup also works on a MapElement, where an int stored as a BasicElement
        // reads back as Integer 2.
        element.addElement("floor", new BasicElement(2));
        assertEquals(2, (int) new Param<>("floor", Integer.class).get(element));
    }
}
