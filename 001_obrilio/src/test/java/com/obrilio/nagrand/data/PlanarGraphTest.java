/*
 * Robolectric test that loads a plan file from the test resources into a planar graph. It then
 * checks the graph's id, its two layers in order, the features each layer holds and their
 * attributes and geometry. A null or empty path must give no graph at all.
 */
package com.obrilio.nagrand.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrilio.nagrand.geos.Polygon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class PlanarGraphTest {

    @Test
    public void aPlanFileGivesItsLayersFeaturesAndProperties() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "floor.json");
        // The resource is copied to a real file because createPlanarGraph reads from a path.
        try (InputStream in = getClass().getResourceAsStream("/plans/floor.json")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        PlanarGraph graph = PlanarGraph.createPlanarGraph(context, file.getAbsolutePath());
        assertEquals(101L, (long) LocationModel.id.get(graph));
        assertEquals(2, graph.getLayerCount());
        FeatureCollection frame = graph.getFeatures(0);
        assertEquals("Frame", frame.getName());
        // The frame layer's first feature carries, as planar_graph, the id of the graph it belongs
        // to.
        assertEquals(101L, (long) Feature.planar_graph.get(frame.getFirstFeature()));

        FeatureCollection area = graph.getFeatures(1);
        assertEquals("Area", area.getName());
        assertEquals(2, area.getSize());
        // A long argument looks up a feature by id, so id 8 gives "Books", and getEedFeature gives
        // the same feature.
        assertEquals("Books", LocationModel.name.get(area.getFeature(8L)));
        assertEquals("Books", LocationModel.name.get(area.getEedFeature()));
        // An int argument is a position, so index 0 gives "Cafe", a different feature from id 8.
        assertEquals("Cafe", LocationModel.name.get(area.getFeature(0)));
        assertTrue(area.getFeature(7L).getGeometry() instanceof Polygon);
        // Feature 7's polygon has a centroid at x 20, which shows its coordinates were read from
        // the file.
        assertEquals(20, area.getFeature(7L).getCentroid().getX(), 1e-9);

        // Both a null and an empty path return null instead of throwing.
        assertNull(PlanarGraph.createPlanarGraph(context, null));
        assertNull(PlanarGraph.createPlanarGraph(context, ""));
    }
}
