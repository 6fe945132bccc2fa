/*
 * Robolectric tests of the map API against a stub map server. Each test builds an activity with an
 * overlay container and a widget container, makes a Map on the server's url, and waits until floor
 * 101 is loaded and the view has a surface. Listener callbacks append text to the shared heard
 * list, and tests compare that list with expected sequences. The helpers advance the main looper
 * while polling, because loading, positioning and overlay refreshes run on other threads.
 */
package com.obrilio.nagrand.easyapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.DynamicNavigateWrapper;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.MapViewTest;
import com.obrilio.nagrand.view.adapter.DataListAdapter;
import com.obrilio.nagrand.view.gestures.OnSkewListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.overlay.LocationOverlay;
import com.obrilio.nagrand.view.widgets.FloorLayout;
import com.obrilio.nagrand.widget.ScaleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.nagrand.PositionShadows;
import stubs.server.StubServer;

/** The easy API (map, widgets, live position, simulated walk) on the sample map of the map server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** Sample map 1: building 100, floors 101 ("1F", default) and 102 ("2F"), Web Mercator metres. */
    private static final double X0 = 12946400, Y0 = 4851400;

    /**
     * Started before and stopped after every test, so each test gets fresh server state.
     */
    private StubServer server;
    private Activity activity;
    private FrameLayout overlays;
    private RelativeLayout widgets;
    /**
     * Synchronized because callbacks arrive from worker threads; iterating still needs the list's
     * own lock, as fixes() takes it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        overlays = new FrameLayout(activity);
        widgets = new RelativeLayout(activity);
        // Widgets are added after overlays, so the FrameLayout draws them on top.
        root.addView(overlays);
        root.addView(widgets);
        activity.setContentView(root);
        // Lets layout run so that the containers have sizes, which show() passes on as the surface
        // size.
        idle(100);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper tasks that fall due within the given span of simulated time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 500 times, each time advancing the looper 10 ms and sleeping 10 ms of real time,
     * so about 5 s at most; it then asserts, so a timeout fails on the condition itself.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A map as an app makes it in onCreate: on the stand-in's url, with an overlay container. */
    private Map newMap() {
        Map map = new Map(activity);
        map.setDataSource(new DataSource(server.url()));
        map.setOverlayContainer(overlays);
        return map;
    }

    /** Starts map 1; once its default floor waits to be drawn, the host gives the view its surface. */
    private void show(final Map map) throws Exception {
        final CountDownLatch drawn = new CountDownLatch(1);
        // The first graph change counts the latch down; later changes find it already at zero and
        // have no effect.
        MapView.OnChangePlanarGraph listener = (oldGraph, newGraph, oldId, newId) -> drawn.countDown();
        map.addOnChangePlanarGraph(listener);
        map.startWithMapID(1);
        // The surface is given only once floor 101 is current, because the floor's plan waits for
        // it before drawing.
        waitFor(() -> map.getFloorId() == 101);
        MapViewTest.createSurface(map.mapView(), overlays.getWidth(), overlays.getHeight());
        // Five seconds to get the first graph change, or the test fails.
        assertTrue(drawn.await(5, TimeUnit.SECONDS));
        // Removed so that only the test's own listeners see later floor changes.
        map.removeOnChangePlanarGraph(listener);
        assertTrue(map.checkMapLoaded());
    }

    /** A canvas of the widget's size that notes the text drawn, the turn and how far lines reach. */
    static class Drawn extends Canvas {
        /**
         * The view's size is captured before drawing, because the canvas must report it while draw
         * runs.
         */
        final int width, height;
        final List<String> texts = new ArrayList<>();
        float rotation, lineEnd;

        Drawn(View view) {
            width = view.getWidth();
            height = view.getHeight();
            // Drawing happens in the constructor; the field initializers have already run by then,
            // so texts is ready to collect. rotation adds up every rotate call and lineEnd keeps
            // the largest line end x.
            view.draw(this);
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void rotate(float degrees) {
            rotation += degrees;
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lineEnd = Math.max(lineEnd, stopX);
        }
    }

    /** The scale's label; its bar ends where the labelled distance does. */
    private static String scaleLabel(View scale, MapView view) {
        Drawn drawn = new Drawn(scale);
        // A label such as "40米" loses its suffix and reads as 40 metres; the bar's end must then
        // lie within 1 px of that distance converted to pixels.
        float metres = Float.parseFloat(drawn.texts.get(0).replace("米", ""));
        assertEquals(view.getPixelLengthFromRealDistance(metres), drawn.lineEnd, 1);
        return drawn.texts.get(0);
    }

    private File planFile() throws Exception {
        File file = new File(activity.getFilesDir(), "floor.json");
        try (InputStream in = getClass().getResourceAsStream("/plans/floor.json")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Follows one map through start by id, a floor switch, a local plan, an overlay, gestures and
     * unknown ids. Every event along the way reaches the listeners registered first.
     */
    @Test
    public void aMapStartsFromItsIdSwitchesFloorsAndPassesEventsOn() throws Exception {
        final Map map = newMap();
        final List<Long> floors = Collections.synchronizedList(new ArrayList<Long>());
        // Records each new floor id in order, so the list shows both how many switches happened
        // and which ones.
        map.addOnChangePlanarGraph((oldGraph, newGraph, oldId, newId) -> floors.add(newId));
        map.addOnLoadStatusListener((view, load, status) -> heard.add(status.name()));
        map.addOnSingleTapListener((view, x, y) -> heard.add("tap"));
        map.addOnZoomListener(new OnZoomListener() {
            public void preZoom(MapView view, float x, float y) {
            }

            public void onZoom(MapView view, boolean zoomin) {
            }

            public void postZoom(MapView view, float x, float y) {
                heard.add("zoom");
            }
        });
        map.addOnSkewListener(new OnSkewListener() {
            public void onSkewBegin(MapView view, double angle) {
            }

            public void onSkew(MapView view, double angle) {
            }

            public void onSkewEnd(MapView view, double angle) {
                heard.add("skew " + angle);
            }
        });
        map.setOnDataSourceRequestError((method, state) -> heard.add(method + " " + state));

        // Map -> POI (the building) -> its floors -> the default floor's plan.
        show(map);
        assertEquals(Collections.singletonList(101L), floors);
        assertEquals("1F", map.getFloorName());
        // The last load status after the first display is the end of loading, which the API names
        // LOAD_EDN.
        assertEquals("LOAD_EDN", heard.get(heard.size() - 1));

        map.switchMapWithID(102);
        waitFor(() -> floors.size() == 2 && map.checkMapLoaded());
        assertEquals(102L, (long) floors.get(1));
        assertEquals("2F", map.getFloorName());

        // The local plan is in place before the call returns, since the next asserts read the
        // third floor change without waiting.
        map.startWithLocalPath(planFile().getAbsolutePath());
        assertEquals(101L, (long) floors.get(2));
        assertTrue(map.checkMapLoaded());

        // An overlay sits at its map point on its floor.
        final LocationOverlay marker = new LocationOverlay(activity, map.mapView(), 0);
        marker.init(new double[]{20, 20});
        marker.setFloorId(101);
        map.addOverlay(marker);
        waitFor(() -> marker.getVisibility() == View.VISIBLE && marker.getWidth() > 0);
        Types.Point at = map.mapView().converToScreenCoordinate(20, 20);
        // The marker's horizontal centre must lie within half a pixel of the screen point of (20,
        // 20).
        assertEquals(at.x, marker.getX() + marker.getWidth() / 2, 0.5);
        map.removeOverlay(marker);
        waitFor(() -> overlays.getChildCount() == 0);

        // A tap, a pinch and a shove reach the callers.
        MapView view = map.mapView();
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart form a tap; the idle that follows lets any
        // delayed tap callback run before the next gesture.
        MapViewTest.touch(view, t, t, MotionEvent.ACTION_DOWN, 0, 100, 100);
        MapViewTest.touch(view, t, t + 50, MotionEvent.ACTION_UP, 0, 100, 100);
        idle(1000);
        // Two fingers on a vertical line spread from 200 px apart to 300 px apart, which is a
        // pinch zoom.
        MapViewTest.twoFingers(view, new float[]{160, 100, 160, 300}, new float[]{160, 50, 160, 350});
        // Two fingers side by side both move down by 40 px, which is a tilt that the skew listener
        // ends at 10 degrees.
        MapViewTest.twoFingers(view, new float[]{60, 200, 260, 200}, new float[]{60, 240, 260, 240});
        assertTrue(heard.containsAll(Arrays.asList("tap", "zoom", "skew 10.0")));

        // Unknown ids reach the error listener with the failing request's name.
        map.startWithMapID(99);
        map.switchMapWithID(999);
        waitFor(() -> heard.contains("requestMap NOT_FOUND") && heard.contains("requestPlanarGraph NOT_FOUND"));
    }

    /**
     * Checks that the default widgets read the view's state correctly, namely the scale, compass,
     * floor list and 2D/3D switch, and that using them changes the map.
     */
    @Test
    public void theWidgetsShowTheMapAndDriveIt() throws Exception {
        final Map map = newMap();
        // With a widget container set, the map places its scale, compass, floor list and switch in
        // it.
        map.setDefaultWidgetContrainer(widgets);
        show(map);
        idle(100);
        MapView view = map.mapView();

        // The scale (and the older ScaleView): 1 m a pixel gives a 40 m bar on 50 px; 5 cm a pixel a 2 m bar;
        // at 5 m a pixel the 80 m bar is stretched to half the width, and its label with it.
        ScaleView scaleView = new ScaleView(activity);
        scaleView.setMapView(view);
        // The older ScaleView gets the same size as the map's scale, so the same labels are
        // expected from both.
        scaleView.layout(0, 0, map.getScale().getWidth(), map.getScale().getHeight());
        for (View scale : Arrays.asList(map.getScale(), scaleView)) {
            // The argument turns metres per pixel into a scale at 160 pixels per inch: 1 m a pixel
            // gives 1 × 160 / 0.0254 ≈ 6299.
            view.zoomToScale(1 * 160 / 0.0254);
            assertEquals("40米", scaleLabel(scale, view));
            view.zoomToScale(0.05 * 160 / 0.0254);
            assertEquals("2米", scaleLabel(scale, view));
            view.zoomToScale(5 * 160 / 0.0254);
            // At 5 m a pixel, 125 m is 25 px, which is half of the 50 px width.
            assertEquals("125米", scaleLabel(scale, view));
        }

        // The needle turns (clockwise from up) to where the map's north shows.
        view.rotateByNorth(new Types.Point(100, 100), 30);
        Types.Point a = view.converToScreenCoordinate(X0, Y0), north = view.converToScreenCoordinate(X0, Y0 + 100);
        // Screen y grows downward, so atan2(dx, −dy) of the vector towards north is its angle
        // clockwise from screen up.
        assertEquals(Math.toDegrees(Math.atan2(north.x - a.x, a.y - north.y)), new Drawn(map.getCompass()).rotation, 1e-4);

        // A floor list without floors yet can be opened again.
        FloorLayout empty = new FloorLayout(activity);
        empty.mBtnFloor.performClick();
        empty.mBtnFloor.performClick();
        assertTrue(empty.isListVisible());

        // The floor list shows the building's floors, the default one on its button; choosing 2F (the top row) switches the map.
        assertEquals(2, map.getFloorLayout().getFloorAdapter().getCount());
        assertEquals("1F", map.getFloorLayout().getFloorText());
        // A recycled row of 2F is named after its own floor.
        DataListAdapter<LocationModel> rows = map.getFloorLayout().getFloorAdapter();
        // Row 0's view is passed back in as the view to reuse for row 1; the row must show its own
        // "1F" and not keep row 0's text.
        View row = rows.getView(1, rows.getView(0, null, widgets), widgets);
        assertEquals("1F", ((TextView) row).getText().toString());
        // Position 0 is the top row, 2F.
        map.getFloorLayout().mFloorRecyclerView.performItemClick(null, 0, 0);
        waitFor(() -> map.getFloorId() == 102 && map.checkMapLoaded());
        assertEquals("2F", map.getFloorLayout().getFloorText());

        // The switch shows 2D; a tap makes it 3D and tilts the map, a shove back under 10 degrees shows 2D.
        assertEquals("2D", map.getSwitch().getText().toString());
        map.getSwitch().performClick();
        assertEquals("3D", map.getSwitch().getText().toString());
        // Turning on 3D tilts the view to 60 degrees.
        assertEquals(60, view.getSkew(), 1e-9);
        // Both fingers move up from y 300 to y 60, which tilts the view back below 10 degrees, so
        // the switch falls back to 2D.
        MapViewTest.twoFingers(view, new float[]{60, 300, 260, 300}, new float[]{60, 60, 260, 60});
        assertEquals("2D", map.getSwitch().getText().toString());
        map.getSwitch().performClick();
        // A second tap tilts the view to 60 degrees again, not by a further 60 from the current
        // angle.
        assertEquals(60, view.getSkew(), 1e-9);
    }

    /** A listener of LBSManager's events, as text. */
    class Heard implements LBSManager.OnLBSLocationChangeListener, LBSManager.OnNavigationListener, LBSManager.OnDynamicListener {
        public void onLBSLocationChange(Location location, int type) {
            Coordinate c = location.getPoint().getCoordinate();
            // Coordinates are reported relative to X0, Y0 and cut to whole metres by the long
            // cast, so 40.9 would read as 40.
            heard.add("fix " + (long) (c.getX() - X0) + "," + (long) (c.getY() - Y0) + " floor " + Location.floorId.get(location.getProperties()));
        }

        public void onLBSLocationError(PositioningManager.LocationStatus status) {
            heard.add("error");
        }

        public void onLBSLocationStart() {
            heard.add("start");
        }

        public void onLBSLocationEnd() {
            heard.add("end");
        }

        public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection collection) {
            heard.add("route " + state);
        }

        public void onNavigateError(NavigateManager.NavigateState state) {
            heard.add("route " + state);
        }

        public void onDynamicChange(DynamicNavigateWrapper wrapper) {
            Coordinate c = wrapper.mNavigateMapOperate.mClipCoordinate;
            heard.add("on route at " + (long) (c.getX() - X0) + "," + (long) (c.getY() - Y0));
        }

        public void onLeaveNaviLine(Location location, float distance) {
            heard.add("off route by " + distance);
        }
    }

    /**
     * One listener object takes all three kinds of event, so they are all interleaved in heard in
     * the order they arrive.
     */
    private LBSManager listen(LBSManager lbs) {
        Heard listener = new Heard();
        lbs.addOnLBSLocationChangeListener(listener);
        lbs.addOnNavigationListener(listener);
        lbs.addOnDynamicListener(listener);
        return lbs;
    }

    private void assertMarkerAt(final LocationOverlay marker, Map map, double x, double y) throws Exception {
        // The screen point is computed once, before waiting, from the view as it is at that
        // moment.
        final Types.Point at = map.mapView().converToScreenCoordinate(X0 + x, Y0 + y);
        // Overlay refreshes run on the controller's own thread: one that read the marker before the
        // fix may still hide or place it by its previous state, so a fresh one is asked for while
        // waiting, as the map's own moves would.
        waitFor(() -> {
            // Asks for a fresh refresh on every poll, so a refresh that read the marker before the
            // fix cannot leave it stale.
            map.mapView().getOverlayController().refresh();
            return marker.getVisibility() == View.VISIBLE
                && Math.abs(marker.getX() + marker.getWidth() / 2 - at.x) < 0.5
                && Math.abs(marker.getY() + marker.getHeight() / 2 - at.y) < 0.5;
        });
    }

    @Test
    public void fixesMoveTheMarkerAndDriveNavigation() throws Exception {
        final String device = "AA:00:00:00:07:21";
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        // An orientation sensor is added so that LBSManager has one to listen to for headings.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        final Map map = newMap();
        LBSManager lbs = listen(new LBSManager(map, activity, new SinglePositioningManager(device)));
        show(map);
        LocationOverlay marker = lbs.locationOverlay();

        // Positioning is started before the first fix, so that fix is delivered and "start" comes
        // first in the log.
        lbs.startUpdatingLocation();
        PositionShadows.locate(device, X0 + 40, Y0 + 40, 101);
        idle(1000);
        assertMarkerAt(marker, map, 40, 40);
        PositionShadows.locate(device, X0 + 70, Y0 + 40, 101);
        idle(1000);
        assertMarkerAt(marker, map, 70, 40);

        // Heading 90 on a map turned by 30 points the marker at 60.
        map.mapView().rotateByNorth(new Types.Point(100, 100), 30);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        assertEquals(60, marker.getRotation(), 1e-4);

        // A route along y = 20 on floor 101, then dynamic navigation from the last fix, snapping within 5 m.
        lbs.navigateFromPoint(new Coordinate(X0 + 20, Y0 + 20), 101, new Coordinate(X0 + 100, Y0 + 20), 101, 101);
        // The route layer holds one feature on floor 101, since the route stays on that floor.
        assertEquals(1, lbs.getNaviLayer().searchFeature("planar_graph", new Value(101L)).size());
        // With a 5 m radius, the fix at (80, 21), 1 m from the y = 20 route, snaps to (80, 20).
        // The fix at (80, 40), 20 m away, is reported off route by 20.
        lbs.setCorrectionRadius(5);
        lbs.startDynamic();
        PositionShadows.locate(device, X0 + 80, Y0 + 21, 101);
        PositionShadows.locate(device, X0 + 80, Y0 + 40, 101);
        idle(2000);
        lbs.stopDynamic();

        // A fix on floor 102 hides the marker and, with autoChangeFloor, brings that floor up.
        lbs.autoChangeFloor(true);
        // The first fix on floor 102 switches the floor while the marker is hidden; the second,
        // once 102 is current, places the marker.
        PositionShadows.locate(device, X0 + 50, Y0 + 50, 102);
        idle(1000);
        waitFor(() -> map.getFloorId() == 102 && marker.getVisibility() != View.VISIBLE);
        PositionShadows.locate(device, X0 + 50, Y0 + 50, 102);
        idle(1000);
        assertMarkerAt(marker, map, 50, 50);

        lbs.close();
        idle(100);
        // The floor switch also reports SWITCH_NAVIGATE_SUCCESS, placed between the two fixes on
        // 102.
        assertEquals(Arrays.asList("start", "fix 40,40 floor 101", "fix 70,40 floor 101", "route OK",
                "on route at 80,20", "fix 80,21 floor 101", "off route by 20.0", "fix 80,40 floor 101",
                "fix 50,50 floor 102", "route SWITCH_NAVIGATE_SUCCESS", "fix 50,50 floor 102", "end"), heard);
        // A manager closed before it started has no sensor to let go.
        new LBSManager(map, activity, new SinglePositioningManager(device)).close();
        idle(100);
    }

    private List<String> fixes() {
        List<String> fixes = new ArrayList<>();
        // The lock is held while iterating over heard, so callbacks cannot change it in the middle
        // of the copy.
        synchronized (heard) {
            for (String event : heard) {
                if (event.startsWith("fix")) {
                    fixes.add(event);
                }
            }
        }
        return fixes;
    }

    /**
     * Replays a route as fake fixes, one per interval, stops it after two fixes, and checks that
     * it stays silent. It then restarts the walk, which must carry on to the route's end with 10 m
     * steps and stop there.
     */
    @Test
    public void aMockWalkReplaysTheRouteAndResumesAfterAStop() throws Exception {
        final Map map = newMap();
        show(map);
        // Positioning added once the map shows its floor.
        MockPositionManager mock = new MockPositionManager();
        LBSManager lbs = listen(new LBSManager(map, activity, mock));
        // The mock sends its fixes through the manager it is attached to.
        mock.attchLBSManager(lbs);
        // A length of 10 puts a point every 10 m along the route.
        mock.setSimulationLength(10);
        mock.setInterval(200);
        // Each fix after the first comes with the previous one, a step length back, as its old location.
        List<Double> steps = Collections.synchronizedList(new ArrayList<Double>());
        mock.setFilter((old, now) -> {
            // The first fix has no valid old location, so it adds no step; four fixes give three
            // steps.
            if (old.checkLocation()) {
                Coordinate a = old.getPoint().getCoordinate(), b = now.getPoint().getCoordinate();
                steps.add(Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()));
            }
            return false;
        });

        // A 30 m route: a point every 10 m and its end, one every 200 ms once the route is there.
        lbs.startUpdatingLocation();
        // The route runs from x 20 to x 50, which is 30 m, so the fixes fall at 20, 30, 40 and 50.
        lbs.navigateFromPoint(new Coordinate(X0 + 20, Y0 + 20), 101, new Coordinate(X0 + 50, Y0 + 20), 101, 101);
        waitFor(() -> fixes().size() >= 2);
        lbs.stopUpdatingLocation();
        Thread.sleep(100);
        int walked = fixes().size();
        // Fewer than four fixes means the walk was stopped before reaching the route's end.
        assertTrue(walked < 4);
        // 600 ms is three 200 ms intervals, enough time for a walk still running to add a fix.
        Thread.sleep(600);
        assertEquals(walked, fixes().size());

        // Started again, the walk goes on to the route's end and stops there, attached anew on the way.
        lbs.startUpdatingLocation();
        // Attaching again after the restart must not repeat fixes or start the walk over from the
        // beginning.
        mock.attchLBSManager(lbs);
        // The walk ends on its fourth fix, and the last event logged is "end".
        waitFor(() -> fixes().size() == 4 && heard.get(heard.size() - 1).equals("end"));
        int events = heard.size();
        Thread.sleep(600);
        // Once the route is walked, nothing more arrives for three intervals.
        assertEquals(events, heard.size());
        assertEquals(Arrays.asList("fix 20,20 floor 101", "fix 30,20 floor 101", "fix 40,20 floor 101", "fix 50,20 floor 101"), fixes());
        assertEquals(3, steps.size());
        for (double step : steps) {
            assertEquals(10, step, 1e-6);
        }
        // The order is fixed only at the start; the stop and restart add "end" and "start"
        // somewhere after it.
        assertEquals(Arrays.asList("start", "route OK"), heard.subList(0, 2));
        assertTrue(heard.subList(2, heard.size()).containsAll(Arrays.asList("end", "start")));
        assertMarkerAt(lbs.locationOverlay(), map, 50, 20);
        lbs.close();
        // A manager never attached can be stopped and closed.
        new MockPositionManager().close();
    }
}
