/*
 * Tests MapView the way an app uses it: listeners, an overlay container and a floor plan are set
 * before the surface exists, and then the test runs the surface callbacks itself. It checks that
 * the queued work runs and the camera fits the floor, and that touches and direct calls move,
 * zoom, rotate and skew the camera. It also checks that screen and world points convert both ways,
 * that features can be hit-tested and searched, that feature layers keep colours and visibility,
 * and that overlays follow their map point and floor. The static helpers createSurface, touch and
 * twoFingers are public so that other view tests can reuse them.
 */
package com.obrilio.nagrand.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.view.gestures.OnSkewListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;
import com.obrilio.nagrand.view.overlay.ButtonOverlay;
import com.obrilio.nagrand.view.overlay.LocationOverlay;
import com.obrilio.nagrand.view.overlay.OverlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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

import stubs.nagrand.ViewShadows;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    /**
     * Surface size; the screen centre (240, 400) serves throughout as the point the camera centres
     * on.
     */
    private static final int W = 480, H = 800;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Load, view and floor events are appended by listeners and read by the test, so each list is
     * wrapped in synchronizedList.
     */
    private final List<MapView.LoadStatus> statuses = Collections.synchronizedList(new ArrayList<MapView.LoadStatus>());

    private final List<Long> floors = Collections.synchronizedList(new ArrayList<Long>());

    private final List<MapView.MapViewStatus> viewStatuses = Collections.synchronizedList(new ArrayList<MapView.MapViewStatus>());

    /**
     * Counted down by the first planar-graph change; createSurface(MapView) waits on it so that
     * tests go on only after floor 101 has been drawn.
     */
    private final CountDownLatch floorChanged = new CountDownLatch(1);

    /**
     * Set by queuedMap; the overlay test counts its children.
     */
    private FrameLayout container;

    /** The test floor (id 101, Frame 100 x 50 m, Cafe id 7 and Books id 8) as a file. */
    private File floorFile(long id) throws Exception {
        // Copies the plan resource into the app's files directory and then rewrites its id.
        // replace matches the exact text "id": 101 with one space, so a resource formatted
        // differently would keep id 101, and for id 101 the rewrite changes nothing.
        File file = new File(context.getFilesDir(), "floor" + id + ".json");
        try (InputStream in = getClass().getResourceAsStream("/plans/floor.json")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Files.write(file.toPath(), text.replace("\"id\": 101", "\"id\": " + id).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A map view as an app sets it up: listeners, an overlay container and the floor, before its surface exists. */
    private MapView queuedMap() throws Exception {
        MapView mapView = new MapView("test", context);
        container = new FrameLayout(context);
        container.layout(0, 0, W, H);
        mapView.setOverlayContainer(container);
        mapView.setOnLoadStatusListener(new MapView.OnLoadStatusListener() {
            @Override
            public void onLoadStatus(MapView view, int load, MapView.LoadStatus status) {
                statuses.add(status);
            }
        });
        mapView.setOnMapViewStatusChangedListener(new MapView.OnMapViewStatusListener() {
            @Override
            public void onMapViewStatus(MapView view, MapView.MapViewStatus oldStatus, MapView.MapViewStatus newStatus) {
                viewStatuses.add(newStatus);
            }
        });
        mapView.setOnChangePlanarGraph(new MapView.OnChangePlanarGraph() {
            @Override
            public void onChangePlanarGraph(PlanarGraph oldGraph, PlanarGraph newGraph, long oldId, long newId) {
                floors.add(newId);
                floorChanged.countDown();
            }
        });
        // Both the floor draw and start() are called before any surface exists; they wait in the
        // queue and run once the surface is created.
        mapView.drawPlanarGraph(PlanarGraph.createPlanarGraph(context, floorFile(101).getAbsolutePath()));
        mapView.start();
        return mapView;
    }

    /** The host's part: the surface is created and gets its size. */
    public static void createSurface(MapView mapView, int width, int height) {
        SurfaceHolder holder = mapView.getHolder();
        // The callbacks are copied into a new list so that a callback which adds or removes
        // callbacks while running cannot break the loop; each callback gets surfaceCreated and
        // then surfaceChanged with the given size.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(mapView).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    private void createSurface(MapView mapView) throws Exception {
        createSurface(mapView, W, H);
        // Fails the test if floor 101 has not reported a change within 5 s of the surface
        // appearing.
        assertTrue(floorChanged.await(5, TimeUnit.SECONDS));
    }

    private MapView shownMap() throws Exception {
        MapView mapView = queuedMap();
        createSurface(mapView);
        return mapView;
    }

    /**
     * Polls up to 500 rounds of 10 ms looper time plus a 2 ms sleep, then asserts the condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Advances main-looper time without sleeping, which lets gesture timeouts and animations run
     * out.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One touch event; xy holds x, y for each finger down; pointer is the index for POINTER_DOWN/UP. */
    public static void touch(MapView mapView, long downTime, long time, int action, int pointer, float... xy) {
        // xy holds one x, y pair per finger, so count is the number of fingers; integer division
        // drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal their indices, 0 to count - 1.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The pointer index is packed into the action above ACTION_POINTER_INDEX_SHIFT, as Android
        // expects for POINTER_DOWN and POINTER_UP, and pointer 0 leaves the action unchanged. The
        // remaining arguments are zero meta and button state, x and y precision of 1, and zero
        // device id, edge flags, source and flags.
        MotionEvent event = MotionEvent.obtain(downTime, time, action | (pointer << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        mapView.onTouchEvent(event);
        // The event is recycled after dispatch, so the view must not keep a reference to it.
        event.recycle();
    }

    /** Two fingers go down at a and move to b, then lift. */
    public static void twoFingers(MapView mapView, float[] a, float[] b) {
        // a and b each hold both fingers' x, y. DOWN gets the first finger only, POINTER_DOWN at
        // index 1 adds the second, one MOVE takes both to b, and then POINTER_UP and UP lift them,
        // with events 10 ms apart.
        long t = SystemClock.uptimeMillis();
        touch(mapView, t, t, MotionEvent.ACTION_DOWN, 0, a[0], a[1]);
        touch(mapView, t, t + 10, MotionEvent.ACTION_POINTER_DOWN, 1, a);
        touch(mapView, t, t + 20, MotionEvent.ACTION_MOVE, 0, b);
        touch(mapView, t, t + 30, MotionEvent.ACTION_POINTER_UP, 1, b);
        touch(mapView, t, t + 40, MotionEvent.ACTION_UP, 0, b[0], b[1]);
    }

    @Test
    public void aMapViewDrawsAFloorOnceItsSurfaceExists() throws Exception {
        // A view whose surface never comes can be destroyed.
        new MapView("unused", context).destructor();
        MapView mapView = queuedMap();
        // Set before the surface exists; getMaxScale is checked after creation to show that queued
        // setters are not lost.
        mapView.setMaxScale(1e7f);
        // No surface yet: the calls above wait in the queue.
        assertNull(mapView.converToWorldCoordinate(0, 0));
        // No load status is reported before the surface exists.
        assertTrue(statuses.isEmpty());

        // The queued calls have run by the time the surface is made.
        createSurface(mapView, W, H);
        // Exactly one floor change, to 101, shows the queued draw ran once.
        assertEquals(Collections.singletonList(101L), floors);
        assertEquals(1e7f, mapView.getMaxScale(), 0);
        // Load reports LOAD_BEGIN first and LOAD_EDN last.
        assertEquals(MapView.LoadStatus.LOAD_BEGIN, statuses.get(0));
        assertEquals(MapView.LoadStatus.LOAD_EDN, statuses.get(statuses.size() - 1));
        waitFor(() -> viewStatuses.contains(MapView.MapViewStatus.Drawing));
        // The camera is centred on the floor's Frame.
        Types.Point centre = mapView.converToWorldCoordinate(W / 2, H / 2);
        // The Frame is 100 x 50, so its centre is (50, 25).
        assertEquals(50, centre.x, 1e-6);
        assertEquals(25, centre.y, 1e-6);
        // The fit leaves the Frame's 100 m width narrower than the 480 px screen.
        assertTrue(mapView.getPixelLengthFromRealDistance(100) < W);
    }

    @Test
    public void touchesAndCallsMoveZoomRotateAndSkewTheCamera() throws Exception {
        final MapView mapView = queuedMap();
        // A move made before the surface exists holds once the surface gets its size; the floor's fit keeps its scale.
        mapView.moveToPoint(new Coordinate(20, 20));
        createSurface(mapView);
        Types.Point start = mapView.converToWorldCoordinate(W / 2, H / 2);
        assertEquals(20, start.x, 1e-6);
        assertEquals(20, start.y, 1e-6);
        // The floor fit puts the 100 m Frame width across about two thirds of the screen: 0.667 ×
        // 480 ≈ 320 px, checked to 0.01 px.
        assertEquals(W * 0.667, mapView.getPixelLengthFromRealDistance(100), 1e-2);
        final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
        // Every gesture callback appends a tag to heard, so later checks can test which gestures
        // were recognised.
        mapView.setOnZoomListener(new OnZoomListener() {
            public void preZoom(MapView view, float x, float y) {
            }

            public void onZoom(MapView view, boolean zoomin) {
                heard.add("zoom " + zoomin);
            }

            public void postZoom(MapView view, float x, float y) {
            }
        });
        mapView.setOnSkewListener(new OnSkewListener() {
            public void onSkewBegin(MapView view, double angle) {
                heard.add("skew begin");
            }

            public void onSkew(MapView view, double angle) {
                heard.add("skew " + angle);
            }

            public void onSkewEnd(MapView view, double angle) {
                heard.add("skew end");
            }
        });
        mapView.setOnSingleTapListener((view, x, y) -> heard.add("tap " + x + "," + y));
        mapView.setOnDoubleTapListener((view, x, y) -> heard.add("double tap"));
        mapView.setOnLongPressListener((view, x, y) -> heard.add("long press"));

        // One finger drags the map along.
        Types.Point cafe = mapView.converToScreenCoordinate(20, 20);
        long t = SystemClock.uptimeMillis();
        // A drag of +60 px in x and +10 px in y over three events; the screen point of world (20,
        // 20) must shift by the same amounts.
        touch(mapView, t, t, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(mapView, t, t + 10, MotionEvent.ACTION_MOVE, 0, 130, 100);
        touch(mapView, t, t + 20, MotionEvent.ACTION_MOVE, 0, 160, 110);
        touch(mapView, t, t + 30, MotionEvent.ACTION_UP, 0, 160, 110);
        Types.Point moved = mapView.converToScreenCoordinate(20, 20);
        assertEquals(cafe.x + 60, moved.x, 1e-6);
        assertEquals(cafe.y + 10, moved.y, 1e-6);
        // One second of looper time passes so the next gesture starts well after this one ends.
        idle(1000);

        // Pinch: fingers one above the other, 200 px apart, spread to 300 px.
        double scale = mapView.getCurrentScale();
        // The finger gap grows from 200 px to 300 px, a factor of 1.5, so getCurrentScale must
        // fall by that factor: a scale of 600, for example, becomes 400. The fingers stay in one
        // column, so rotation stays 0.
        twoFingers(mapView, new float[]{240, 300, 240, 500}, new float[]{240, 250, 240, 550});
        // The tolerance scale × 1e-4 is relative to the scale before the pinch.
        assertEquals(scale / 1.5, mapView.getCurrentScale(), scale * 1e-4);
        assertEquals(0, mapView.getRotate(), 1e-9);
        assertTrue(heard.contains("zoom true"));

        // Rotate: the same fingers turn 10 degrees clockwise about their middle, and so does the map:
        // a point right of another moves down.
        Types.Point left = mapView.converToWorldCoordinate(W / 2, H / 2), right = mapView.converToWorldCoordinate(W / 2 + 100, H / 2);
        // The fingers start at (240, 300) and (240, 500) around the middle (240, 400). They move
        // to (240 + s, 400 - c) and (240 - s, 400 + c), with s = 100 sin 10° ≈ 17.4 and c ≈ 98.5.
        // This keeps their 200 px gap, so the scale stays the same, and turns the line between
        // them 10° clockwise on a screen whose y grows downward.
        double s = 100 * Math.sin(Math.toRadians(10)), c = 100 * Math.cos(Math.toRadians(10));
        twoFingers(mapView, new float[]{240, 300, 240, 500},
                new float[]{(float) (240 + s), (float) (400 - c), (float) (240 - s), (float) (400 + c)});
        // After the clockwise turn, the world point that was 100 px right of the centre must now
        // show more than 5 px below the centre's point.
        assertTrue(mapView.converToScreenCoordinate(right.x, right.y).y > mapView.converToScreenCoordinate(left.x, left.y).y + 5);

        // Shove: fingers side by side pushed down 40 px tilt the map by 10 degrees.
        twoFingers(mapView, new float[]{140, 400, 340, 400}, new float[]{140, 440, 340, 440});
        // Both fingers move down 40 px and keep their 200 px horizontal gap, so this is neither a
        // pinch nor a rotation; skew must be 10 and is reported as begin, 10.0, end.
        assertEquals(10, mapView.getSkew(), 1e-9);
        assertTrue(heard.containsAll(Arrays.asList("skew begin", "skew 10.0", "skew end")));
        idle(1000);

        // Double tap zooms in (the listener returns true).
        scale = mapView.getCurrentScale();
        t = SystemClock.uptimeMillis();
        // Two taps at the centre 150 ms apart, each held for 50 ms, form a double tap.
        touch(mapView, t, t, MotionEvent.ACTION_DOWN, 0, 240, 400);
        touch(mapView, t, t + 50, MotionEvent.ACTION_UP, 0, 240, 400);
        touch(mapView, t + 150, t + 150, MotionEvent.ACTION_DOWN, 0, 240, 400);
        touch(mapView, t + 150, t + 200, MotionEvent.ACTION_UP, 0, 240, 400);
        // The double tap halves the scale: 400 would become 200, for example.
        assertEquals(scale / 2, mapView.getCurrentScale(), scale * 1e-4);
        assertTrue(heard.contains("double tap"));
        idle(1000);

        // A single tap is confirmed after the double-tap timeout.
        t = SystemClock.uptimeMillis();
        // A lone tap is reported only after idle lets the double-tap timeout pass; the listener
        // receives the raw floats 200.0 and 300.0.
        touch(mapView, t, t, MotionEvent.ACTION_DOWN, 0, 200, 300);
        touch(mapView, t, t + 50, MotionEvent.ACTION_UP, 0, 200, 300);
        idle(1000);
        assertTrue(heard.contains("tap 200.0,300.0"));

        // A finger held still is a long press.
        t = SystemClock.uptimeMillis();
        touch(mapView, t, t, MotionEvent.ACTION_DOWN, 0, 220, 320);
        // The finger stays down while 1 s of looper time passes, so the long-press timeout fires
        // before UP.
        idle(1000);
        touch(mapView, t, t + 1000, MotionEvent.ACTION_UP, 0, 220, 320);
        assertTrue(heard.contains("long press"));

        // The same by calls.
        mapView.moveToPoint(new Coordinate(20, 20));
        mapView.zoomToScale(500);
        mapView.rotateByNorth(new Types.Point(W / 2, H / 2), 90);
        mapView.skewToAngle(30);
        // Rotation pivots on the screen centre and skew is applied after the move, yet world (20,
        // 20) must still sit exactly at (240, 400), with scale 500, rotation 90 and skew 30 read
        // back as set.
        Types.Point centre = mapView.converToScreenCoordinate(20, 20);
        assertEquals(W / 2, centre.x, 1e-6);
        assertEquals(H / 2, centre.y, 1e-6);
        assertEquals(500, mapView.getCurrentScale(), 1e-3);
        assertEquals(90, mapView.getRotate(), 1e-9);
        assertEquals(30, mapView.getSkew(), 1e-9);
    }

    @Test
    public void screenPointsConvertAndHitTheFloorsFeatures() throws Exception {
        MapView mapView = shownMap();
        // A 30° turn about (100, 100) makes the conversion non-trivial; converting from screen to
        // world and back must return (100, 200) to within 1e-6.
        mapView.rotateByNorth(new Types.Point(100, 100), 30);
        Types.Point world = mapView.converToWorldCoordinate(100, 200);
        Types.Point back = mapView.converToScreenCoordinate(world.x, world.y);
        assertEquals(100, back.x, 1e-6);
        assertEquals(200, back.y, 1e-6);

        Types.Point cafe = mapView.converToScreenCoordinate(20, 20);
        // Hit test at the screen point of the Cafe's (20, 20), then a lookup by id 8 that must
        // return Books.
        assertEquals("Cafe", LocationModel.name.get(mapView.selectFeature((float) cafe.x, (float) cafe.y)));
        assertEquals("Books", LocationModel.name.get(mapView.selectFeature(8L)));
        List<Feature> found = mapView.searchFeature("Area", "name", new Value("Books"));
        assertEquals(1, found.size());
        assertEquals(8L, (long) LocationModel.id.get(found.get(0)));
        // A search with no match returns null, not an empty list.
        assertNull(mapView.searchFeature("Area", "name", new Value("Shoes")));
    }

    @Test
    public void aFeatureLayerKeepsItsFeaturesStyleAndVisibility() throws Exception {
        MapView mapView = shownMap();
        FeatureLayer layer = new FeatureLayer("marks");
        mapView.addLayer(layer);
        mapView.setLayerOffset(layer);
        layer.addFeature(new Feature.Builder()
                .addGeometry(new Geometry.BuilderPoint().addCoodinate(new Coordinate(20, 20)))
                .add("id", 70L).add("kind", "mark").build());

        assertEquals(1, layer.searchFeature("kind", new Value("mark")).size());
        // setRenderableColor returns true for id 70, which exists, and false for id 71, which does
        // not.
        assertTrue(layer.setRenderableColor(70, Color.RED));
        assertFalse(layer.setRenderableColor(71, Color.RED));
        // Hides the features whose id equals 70.
        layer.visibleRenderable("id", new Value(70L), false);
        // Reads the layer's native record, which holds a colour map and a hidden set keyed by
        // feature id.
        ViewShadows.Look look = ViewShadows.look(FeatureLayer.getPtrAddress(layer));
        assertEquals(Color.RED, (int) look.colors.get(70L));
        assertTrue(look.hidden.contains(70L));

        final Layer[] byName = new Layer[1];
        // getLayer finds the added layer by its name and hands it to the callback.
        mapView.getLayer("marks", l -> byName[0] = l);
        assertEquals("marks", byName[0].getName());

        layer.clearFeatures();
        // After clearFeatures the search returns null and recolouring id 70 fails.
        assertNull(layer.searchFeature("kind", new Value("mark")));
        assertFalse(layer.setRenderableColor(70, Color.RED));
    }

    @Test
    public void overlaysSitAtTheirPlaceAndShowOnTheirFloorOnly() throws Exception {
        final MapView mapView = shownMap();
        // The marker is placed at world (20, 20) on floor 101, the floor being drawn.
        final LocationOverlay marker = new LocationOverlay(context, mapView, 300);
        marker.init(new double[]{20, 20});
        marker.setFloorId(101);
        final ButtonOverlay other = new ButtonOverlay(context);
        other.init(new double[]{50, 25});
        // other belongs to floor 102, not the drawn 101, so it must start invisible.
        other.mFloorId = 102;
        mapView.addOverlay(marker);
        mapView.addOverlay(other);

        // Overlays are placed after addOverlay returns, so the test waits until the marker shows
        // and both overlays are in the container.
        waitFor(() -> marker.getVisibility() == View.VISIBLE && container.getChildCount() == 2);
        final Types.Point at = mapView.converToScreenCoordinate(20, 20);
        // The marker's centre, its position plus half its size, must sit on the screen point of
        // (20, 20) to within half a pixel.
        assertEquals(at.x, marker.getX() + marker.getWidth() / 2, 0.5);
        assertEquals(at.y, marker.getY() + marker.getHeight() / 2, 0.5);
        assertEquals(View.INVISIBLE, other.getVisibility());

        // The marker follows the map and turns with its heading.
        mapView.move(30, 0);
        waitFor(() -> Math.abs(marker.getX() + marker.getWidth() / 2 - (at.x + 30)) < 0.5);
        assertNotNull(marker.getDrawable());
        assertEquals(40, marker.getDrawable().getIntrinsicWidth());
        // rotationAnim animates the turn; 1.5 s of looper time lets it finish at 90°.
        marker.rotationAnim(90);
        idle(1500);
        assertEquals(90, marker.getRotation(), 0.01);

        // Another floor: the overlays swap.
        mapView.asyncDrawPlanarGraph(floorFile(102).getAbsolutePath());
        waitFor(() -> other.getVisibility() == View.VISIBLE && marker.getVisibility() == View.INVISIBLE);

        // hideAll also hides the overlay that belongs to the current floor.
        mapView.getOverlayController().hideAll();
        waitFor(() -> other.getVisibility() == View.INVISIBLE);

        // Any controller is told the floor (MJIndoorMapView installs its own).
        mapView.setOverlayController(OverlayController.DEFAULT);
        // This draw is synchronous: the listener's last floor must be 101 as soon as
        // drawPlanarGraph returns, with no waiting.
        mapView.drawPlanarGraph(PlanarGraph.createPlanarGraph(context, floorFile(101).getAbsolutePath()));
        assertEquals(101L, (long) floors.get(floors.size() - 1));
    }
}
