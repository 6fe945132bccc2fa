/*
 * Robolectric tests of small helpers: the HTTP file cache's removal by age and in full, the icon
 * provider's cache hit and failed fetch, the Wi-Fi scanner's rescan loop, the reading window of a
 * beacon being set up, and finding which floor feature holds a location. Each test builds its own
 * files, readings or shapes. It checks results directly or through a shadow that records what
 * positionLocation passes on.
 */
package com.obrilio.nagrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.IconProvider;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.io.CacheAsyncHttpClient;
import com.obrilio.nagrand.io.FileCacheMethod;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.ble.BeaconToSetup;
import com.obrilio.nagrand.position.util.PositioningUtil;
import com.obrilio.nagrand.position.wifi.ScanWIFIManager;
import com.obrilio.nagrand.view.layer.FeatureLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import stubs.nagrand.PositioningUtilShadows;

/** The small tools run on the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmallToolsTest {

    /**
     * Files get modification times 1000 and 5000; remove(2000) must delete only the one older than
     * the cutoff, and removeAll must leave the folder empty.
     */
    @Test
    public void fileCacheMethodRemovesOldFilesThenAll() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "http/cache");
        FileCacheMethod method = new FileCacheMethod(folder.getAbsolutePath());
        // The FileCacheMethod constructor itself creates the folder, so the files below can be
        // made without a mkdirs call.
        assertTrue(folder.isDirectory());
        File old = new File(folder, "old");
        File recent = new File(folder, "recent");
        assertTrue(old.createNewFile() && recent.createNewFile());
        old.setLastModified(1000);
        recent.setLastModified(5000);
        new CacheAsyncHttpClient("http://127.0.0.1/").reset(method);

        method.remove(2000);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        method.removeAll();
        assertEquals(0, folder.list().length);
    }

    @Test
    public void iconProviderAnswersFromItsCacheOrReportsTheFailure() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icons");
        // Port 1 on the loopback host serves nothing, so any icon not already in the folder must
        // end in a failed request.
        IconProvider provider = new IconProvider("http://127.0.0.1:1/", folder.getAbsolutePath());
        assertTrue(new File(folder, "shop.png").createNewFile());
        // Two slots catch the state and path, because the anonymous listener can only write into
        // an effectively final object.
        final Object[] answer = new Object[2];
        IconProvider.OnIconComplete listener = new IconProvider.OnIconComplete() {
            @Override
            public void onIconComplete(DataSource.ResourceState state, String path) {
                answer[0] = state;
                answer[1] = path;
            }
        };

        // The asserts right after each call show that the listener is called before icon returns,
        // for a cache hit and for a failure alike.
        provider.icon("shop.png", listener);
        assertEquals(DataSource.ResourceState.CACHE, answer[0]);
        assertEquals(new File(folder, "shop.png").getAbsolutePath(), answer[1]);
        // A failed fetch reports REQUEST_ERROR with a null path, not a path to a file that does
        // not exist.
        provider.icon("missing.png", listener);
        assertEquals(DataSource.ResourceState.REQUEST_ERROR, answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void scanWifiManagerRescansOnEachResultUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        // One scan result is seeded so that every requested scan has something to report.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(new ScanResult()));
        ScanWIFIManager manager = new ScanWIFIManager(app);
        manager.start();
        // A scan's results arrive as a broadcast; each one received asks for the next scan.
        for (int i = 0; i < 6; i++) {
            // Running one task at a time lets each delivered result request the next scan before
            // the following task runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        int results = shadowOf(app).getBroadcastIntents().size();
        // At least three broadcasts after six tasks shows that the chain of scans keeps going past
        // the first result.
        assertTrue(results >= 3);
        manager.stop();
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // At most the scan already asked for still reports, to no one.
        assertTrue(shadowOf(app).getBroadcastIntents().size() <= results + 1);
    }

    /**
     * The queue size is 3, so of four readings -60 drops out. "null" stays in the chain but is
     * left out of the effective count, so the average is (-70 + -80) / 2 = -75.
     */
    @Test
    public void beaconToSetupKeepsItsLatestReadings() {
        BeaconToSetup beacon = new BeaconToSetup("door", 12, 5, 12, 10.0, 20.0);
        beacon.setQueueNO(3);
        for (String rssi : new String[]{"-60", "null", "-70", "-80"}) {
            beacon.add_RSSI(rssi);
        }
        assertEquals(Arrays.asList("null", "-70", "-80"), beacon.getRSSI_chain());
        assertEquals(2, beacon.getEffectiveNo());
        assertEquals(-75, beacon.getAveRSSI(), 1e-9);
    }

    /**
     * Two 10 by 10 squares side by side: id 7 covers x 0 to 10 and id 8 covers x 10 to 20, so the
     * location (15, 4) can only fall in feature 8.
     */
    @Test
    public void positionLocationFindsTheFloorLayersFeatureAtTheLocation() {
        FeatureLayer floor = new FeatureLayer("floor");
        for (long id = 7; id <= 8; id++) {
            // id 7 gives x = 0 and id 8 gives x = 10, placing the squares edge to edge.
            double x = (id - 7) * 10;
            floor.addFeature(new Feature.Builder().add("id", id).addGeometry(new Geometry.BuilderPolygon()
                    .addCoodinate(new Coordinate[]{new Coordinate(x, 0), new Coordinate(x + 10, 0),
                            new Coordinate(x + 10, 10), new Coordinate(x, 10), new Coordinate(x, 0)})).build());
        }
        Location location = new Location();
        location.reset(GeometryFactory.createPoint(new Coordinate(15, 4)), new MapElement());

        PositioningUtil.positionLocation(2, floor, location);
        // The shadow keys what it recorded by the layer's native address, so the lookup must use
        // the same floor layer that was passed in.
        PositioningUtilShadows.Positioned positioned = PositioningUtilShadows.positioned(FeatureLayer.getPtrAddress(floor));
        assertEquals(2, positioned.collectionIndex);
        assertEquals(15, positioned.x, 0);
        assertEquals(4, positioned.y, 0);
        // The recorded call carries the given collection index, the location's own coordinates and
        // the id of the containing feature.
        assertEquals(8, positioned.featureId);
    }
}
