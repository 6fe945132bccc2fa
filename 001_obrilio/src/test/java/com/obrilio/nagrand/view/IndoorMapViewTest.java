/*
 * Exercises IndoorMapView on top of a MapView whose surface the test creates itself, with map 1
 * downloaded from a local server into the cache in setUp. The single test follows one path: it
 * loads the default floor from the cache and switches floor, then hit-tests a shop and a lift by
 * turning their world points into screen points. It goes on to colour and highlight the
 * selections, centre the camera on a POI, draw a route computed by NavigateManager, and finally
 * pause, resume and drop the map. Checks read the native drawing state through ViewShadows and
 * Natives, so they see the colours, features and filters the view set, not pixels.
 */
package com.obrilio.nagrand.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.io.DataSourceTest;
import com.obrilio.nagrand.io.IDataSource;
import com.obrilio.nagrand.io.IDataSourceFactory;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.navigate.NavigateManager.NavigateState;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.nagrand.Natives;
import stubs.nagrand.ViewShadows;
import stubs.server.StubServer;

/** IndoorMapView over a MapView and the sample map (map 1, floors 101/102) from the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapViewTest {

    /**
     * Screen size in pixels, used for both the overlay container and the created surface, so the
     * screen centre is (W/2, H/2) = (240, 400).
     */
    private static final int W = 480, H = 800;
    /** The Toy Shop's (208) polygon centre and the F2 lift (210), Web Mercator metres. */
    private static final double SHOP_X = 12946425, SHOP_Y = 4851420, LIFT_X = 12946500, LIFT_Y = 4851460;

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private IDataSource source;
    /**
     * Listeners add to these lists and waitFor reads them; synchronizedList keeps the adds and the
     * reads from racing when they run on different threads.
     */
    private final List<Long> floors = Collections.synchronizedList(new ArrayList<Long>());
    private final List<MapView.MapViewStatus> statuses = Collections.synchronizedList(new ArrayList<MapView.MapViewStatus>());

    @Before
    public void setUp() throws Exception {
        // The cache manager is reset first so that data cached by an earlier test cannot serve
        // loadMapFromCache in place of this test's download.
        DataSourceTest.resetCacheManager();
        server = StubServer.start();
        source = IDataSourceFactory.create(context, server.url(), "test key");
        final boolean[] done = new boolean[1];
        // Requests map 1 and blocks until onSuccess; onError does nothing, so a failed download
        // shows up as waitFor's assertion failing after about 500 rounds.
        source.requestMapData(1, true, new IDataSource.CallBack<MapModel>() {
            @Override
            public void onSuccess(int code, MapModel map) {
                done[0] = true;
            }

            @Override
            public void onError(ErrorStatus error) {
            }
        });
        waitFor(() -> done[0]);
    }

    @After
    public void tearDown() {
        // The source is destroyed before the server stops, the reverse of setUp's order.
        source.destroy();
        server.stop();
    }

    /**
     * Polls up to 500 times; each round advances the main looper by 10 ms and sleeps 2 ms so
     * background threads can progress. The final assert fails the test if the condition never
     * became true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A map view with an overlay container whose surface the host has created. */
    private MapView shownMapView() {
        MapView mapView = new MapView("indoor", context);
        FrameLayout container = new FrameLayout(context);
        container.layout(0, 0, W, H);
        mapView.setOverlayContainer(container);
        mapView.setOnMapViewStatusChangedListener(new MapView.OnMapViewStatusListener() {
            @Override
            public void onMapViewStatus(MapView view, MapView.MapViewStatus oldStatus, MapView.MapViewStatus newStatus) {
                statuses.add(newStatus);
            }
        });
        // Runs the surface callbacks, which lets the view's queued work execute and gives it a
        // size for converting coordinates.
        MapViewTest.createSurface(mapView, W, H);
        return mapView;
    }

    /**
     * getLayer reports through a callback, so the one-element array carries the layer out of the
     * lambda; the result is null if the callback has not run by the time getLayer returns.
     */
    private static Layer layer(MapView mapView, String name) {
        final Layer[] found = new Layer[1];
        mapView.getLayer(name, l -> found[0] = l);
        return found[0];
    }

    @Test
    public void floorsFromTheCacheTapSelectZoomAndRoute() throws Exception {
        final MapView mapView = shownMapView();
        final IndoorMapView indoor = new IndoorMapView(mapView, source);
        indoor.setOnChangePlanarGraph(new MapView.OnChangePlanarGraph() {
            @Override
            public void onChangePlanarGraph(PlanarGraph oldGraph, PlanarGraph newGraph, long oldId, long newId) {
                floors.add(newId);
            }
        });

        // The default floor of the default building, then the other floor, from the cached plan files.
        indoor.loadMapFromCache();
        // Floor 101 is the default floor of building 100, and its arrival through the planar-graph
        // listener marks the load as done.
        waitFor(() -> floors.contains(101L));
        assertEquals(100, indoor.getBuildingId());
        // switchFloor returns true at once, but the floor id only becomes 102 after the load,
        // hence the wait.
        assertTrue(indoor.switchFloor(102));
        waitFor(() -> indoor.getFloorId() == 102);
        assertEquals("F2", indoor.getCurrentFloor().getName());

        // A tap on the Toy Shop selects it; selecting it colours it on the plan's Area layer.
        Types.Point shop = mapView.converToScreenCoordinate(SHOP_X, SHOP_Y);
        // Hit test at the screen point of the shop's polygon centre; the POI returned must be 208.
        PoiModel tapped = indoor.getSelectedFeature((float) shop.x, (float) shop.y);
        assertEquals(208, tapped.getId());
        indoor.setSelectedColor(Color.BLUE);
        indoor.setPoiSelectedByPoiModel(tapped);
        // Reads the colour recorded for feature 208 in the native Area layer that belongs to the
        // view.
        assertEquals(Color.BLUE, (int) ViewShadows.look(Layer.getPtrAddress(layer(mapView, "Area"))).colors.get(208L));
        assertEquals(208, indoor.getSelectedPois().get(0).getId());

        // A tap on the lift selects the facility and puts it on the highlight layer.
        Types.Point lift = mapView.converToScreenCoordinate(LIFT_X, LIFT_Y);
        // The lift's hit-test result goes straight to selection; the facility is expected on
        // Facility_HL rather than recoloured on Area.
        indoor.setPoiSelectedByPoiModel(indoor.getSelectedFeature((float) lift.x, (float) lift.y));
        FeatureLayer highlight = new FeatureLayer(Layer.getPtrAddress(layer(mapView, "Facility_HL")), false);
        // Wraps the existing native layer by its pointer address, and exactly one feature with id
        // 0 is expected there.
        assertEquals(1, highlight.searchFeature("id", new Value(0L)).size());

        // zoomToPoi centres the camera on the shop.
        indoor.zoomToPoi(208);
        // zoomToPoi takes effect before it returns: the world point under the screen centre (240,
        // 400) must equal the shop centre to within 1e-6.
        Types.Point centre = mapView.converToWorldCoordinate(W / 2, H / 2);
        assertEquals(SHOP_X, centre.x, 1e-6);
        assertEquals(SHOP_Y, centre.y, 1e-6);

        // A route from the shop to the lift is drawn on the route layer.
        final FeatureCollection[] route = new FeatureCollection[1];
        NavigateManager navigate = new NavigateManager();
        navigate.setOnNavigateComplete(new NavigateManager.OnNavigateComplete() {
            @Override
            public void onNavigateComplete(NavigateState state, FeatureCollection collection) {
                route[0] = collection;
            }
        });
        // Start and end are both on floor 102; route[0] is read on the next line, so the result
        // must arrive through onNavigateComplete before navigation returns.
        navigate.navigation(SHOP_X, SHOP_Y, 102, LIFT_X, LIFT_Y, 102, 102);
        indoor.drawNaviRoute(route[0]);
        FeatureLayer routeLayer = new FeatureLayer(Layer.getPtrAddress(layer(mapView, "navigate")), false);
        // Exactly one route feature tagged planar_graph 102 must be on the navigate layer.
        assertEquals(1, routeLayer.searchFeature("planar_graph", new Value(102L)).size());

        // onResume sets the collision filter again for the highlighted lift.
        indoor.onPause();
        indoor.onResume();
        // After resume, the native map state's facility filter holds exactly 210, the lift
        // selected earlier.
        assertEquals(Collections.singleton(210L), Natives.<ViewShadows.MapState>get(mapView.getPtr().getPtrAddress()).facilityFilter);
        // The last status is Drawing, and Pausing must have been passed on the way.
        assertEquals(MapView.MapViewStatus.Drawing, statuses.get(statuses.size() - 1));
        assertTrue(statuses.contains(MapView.MapViewStatus.Pausing));
        // After dropMap the native map pointer is released; the second call checks that dropping
        // twice does not throw.
        indoor.dropMap();
        assertTrue(mapView.getPtr().isRelase());
        indoor.dropMap();
    }
}
