/*
 * Exercises the MJ facade over the sample map. MJDataSourceFactory gives the data sources,
 * MJNavigateFactory builds a route planner on a loaded source, and MJIndoorMapView wraps a MapView
 * whose surface has been created. Floors are addressed by custom number, and the tests check its
 * translation to the real floor ids and back. As in DataSourceTest, setUp resets the shared
 * DBManager and starts a fresh StubServer, and tearDown destroys every source. Map requests and
 * floor switches complete on other threads and post to the main looper, so request, idle and
 * waitFor drive that looper until the answers arrive.
 */
package com.obrilio.nagrand.mj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.io.DataSourceTest;
import com.obrilio.nagrand.view.MapViewTest;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.mj.datasource.IMJDataSource;
import com.obrilio.nagrand.mj.datasource.MJDataSourceFactory;
import com.obrilio.nagrand.mj.datasource.MJFilePathFactory;
import com.obrilio.nagrand.mj.model.MJCategoryModel;
import com.obrilio.nagrand.mj.navigate.IMJNavigateManager;
import com.obrilio.nagrand.mj.navigate.IMJNavigateManager.NavigateState;
import com.obrilio.nagrand.mj.navigate.MJNavigateFactory;
import com.obrilio.nagrand.mj.navigate.MJNavigateRouteInfo;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.CoordinateUtil;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;
import com.obrilio.nagrand.view.overlay.ButtonOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stubs.nagrand.ViewShadows;
import stubs.server.StubServer;

/**
 * The MJ facade's data, map view and navigation by custom floor number (1
 * and 2 are the sample map's floors 101 and 102), on the map server stand-in. The category URL
 * cannot be reached here: the built-in categories, or the cached category file, are used.
 */
@RunWith(RobolectricTestRunner.class)
public class MJFacadeTest {

    /**
     * The sample map's ids as DataSourceTest uses them; the building holds the custom floors 1 and
     * 2.
     */
    private static final long MAP = 1, BUILDING = 100;
    /** The sample map's origin (the Frame's lower left corner), Web Mercator metres. */
    private static final double X0 = 12946400, Y0 = 4851400;

    private Context context;
    private StubServer server;
    /**
     * Filled only by create(), so tearDown destroys every source even when a test fails partway.
     */
    private final List<IMJDataSource> sources = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The same singleton DataSourceTest resets, and for the same reason: each test has a new
        // application folder.
        DataSourceTest.resetCacheManager();
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        for (IMJDataSource source : sources) {
            source.destroy();
        }
        server.stop();
    }

    @Test
    public void queriesByCustomFloorNumberAndCategories() throws Exception {
        // The engine must be started for the cache_icon_folder property to exist.
        Engine.getInstance().startWithLicense("any key", context);
        File logo = new File(Engine.getInstance().getProperty("cache_icon_folder"), "book_shop.png");
        Files.write(logo.toPath(), new byte[]{1});
        IMJDataSource source = create();
        assertEquals(200, request(source));

        assertEquals(BUILDING, source.getDefaultBuilding().getId());
        // Keys are custom floor numbers in ascending order and values are floor addresses, so 2
        // maps to "2F", while getFloorNameById gives the name "F2".
        TreeMap<Integer, String> floors = source.getAllFloorInfoModel(BUILDING);
        assertEquals(Arrays.asList(1, 2), new ArrayList<>(floors.keySet()));
        assertEquals("2F", floors.get(2));
        assertEquals("F2", source.getFloorNameById(BUILDING, 2));
        // Custom 2 translates to real 102 and back again.
        assertEquals(102, source.transFloorIdFromMJ2TJ(BUILDING, 2));
        assertEquals(2, source.transFloorIdFromTJ2MJ(BUILDING, 102));

        CoordinateModel here = new CoordinateModel(X0 + 30, Y0 + 20);
        // The same nearby search as in DataSourceTest, with the floor given by custom number 1
        // instead of 101.
        assertEquals(Arrays.asList(201L, 202L), ids(source.selectNearShopList(here, true, BUILDING, 1, 40)));
        assertEquals(Arrays.asList(204L), ids(source.selectNearParkingList(here, true, BUILDING, 1, 50)));

        // Built-in categories: pf0002 lifts, pf0003 escalators, pf0006 toilets (floor 1 only).
        assertEquals(set(206, 211), new HashSet<>(ids(source.selectPoiByType(BUILDING, "pf0003"))));
        // Only one lift on floor 2 matches: 210.
        assertEquals(Arrays.asList(210L), ids(source.selectPoiByType(BUILDING, 2, "pf0002")));
        // A 10 m radius around the lift area keeps only 206 of the escalators.
        assertEquals(Arrays.asList(206L), ids(source.selectPoiByType(BUILDING, 1, "pf0003",
                new CoordinateModel(X0 + 90, Y0 + 60), true, 10)));
        // Asked from floor 2, the nearest floor with pf0006 is 1, because only floor 1 has
        // toilets.
        assertEquals(1, source.getNearestFloorId(BUILDING, 2, "pf0006"));
        assertEquals(set(201, 202, 208), new HashSet<>(ids(source.selectShopByKeyWord(BUILDING, "shop"))));

        assertEquals(204, source.selectParkingByName(BUILDING, 1, "Car Park P1").getId());
        assertEquals(Arrays.asList(204L), ids(source.selectParkingByName(BUILDING, "Car Park P1", 1, 2)));
        // Maps the custom floor number to its address, here the only parking floor.
        assertEquals(Collections.singletonMap(1, "1F"), source.selectFloorIdByParking(BUILDING));
        // Gives the custom number of the POI's floor, not its real id 101.
        assertEquals(1, source.getFloorIdByPoi(source.selectPoiModelById(204)));

        assertEquals("pf0003", source.getCategoryByPoiId(206).getType());
        assertEquals("直梯", source.getCategoryByPoi(source.selectPoiModelById(210)).getName());
        // The shop 201 belongs to no built-in category, so null.
        assertNull(source.getCategoryByPoiId(201));
        Set<String> types = new HashSet<>();
        for (MJCategoryModel category : source.selectAllCategoryByBuilding(BUILDING)) {
            types.add(category.getType());
        }
        // Every built-in category present in the building is listed once.
        assertEquals(new HashSet<>(Arrays.asList("pf0002", "pf0003", "pf0004", "pf0006")), types);

        CoordinateModel inside = CoordinateUtil.webMercator2LonLat(new CoordinateModel(X0 + 60, Y0 + 40));
        // The four-argument form; false says the point is in lon/lat.
        assertTrue(source.verifyLocation(inside, 1, false, BUILDING));
        assertFalse(source.verifyLocation(new CoordinateModel(X0 + 200, Y0 + 40), 2, true, BUILDING, 2));
        // The floor checked (2) differs from the floor given (1), and the answer is false.
        assertFalse(source.verifyLocation(inside, 1, false, BUILDING, 2));
        assertEquals(logo.getPath(), source.getLogoPath(source.selectPoiModelById(201)));
        assertEquals(logo.getPath(), source.getLogoPath("book_shop.png"));

        // The app again, the map unchanged (304): the cached category file is read.
        Files.write(new File(MJFilePathFactory.makeCategoryInfoFilePath(context)).toPath(),
                "[{\"name\":\"书店\",\"type\":\"pf0010\",\"logo\":\"b\",\"ids\":[13001000]}]"
                        .getBytes(StandardCharsets.UTF_8));
        IMJDataSource again = create();
        // The map is unchanged on the server, so the new source gets 304 and reads from the cache.
        assertEquals(304, request(again));
        assertEquals("pf0010", again.getCategoryByPoiId(201).getType());
        assertNull(again.getCategoryByPoiId(206));
        // The building's facility categories are none of its custom categories.
        assertTrue(again.selectAllCategoryByBuilding(BUILDING).isEmpty());
    }

    @Test
    public void routeFromAPointOnFloor1ToAShopOnFloor2() {
        IMJDataSource source = create();
        request(source);
        // The navigator reads the building and floors from the already loaded source.
        IMJNavigateManager navigator = MJNavigateFactory.create(source);
        Listener listener = new Listener();
        navigator.setRequestNavigateListener(listener);
        navigator.setClipNaviRouteListener(listener);

        // From 20 m north of the Toy Shop (208) on floor 1; the engine changes floor at the shop's x/y.
        CoordinateModel start = lonLat(25, 40);
        // From custom floor 1 to POI 208; the null final argument is passed as the test has it.
        navigator.requestNavigateRoute(BUILDING, start, 1, 208, null);
        // The route result is posted to the main looper, so nothing is reported until idle runs
        // it.
        idle();
        assertEquals(1, listener.started);
        assertEquals(Arrays.asList(NavigateState.OK), listener.states);
        assertEquals(1, navigator.getRouteCount());
        // Two parts, one per floor crossed.
        assertEquals(2, navigator.getPartCount(0));
        assertEquals(Arrays.asList(1, 2), navigator.getAllFloorIds(0));
        assertEquals(Arrays.asList(2), navigator.getFollowFloorIds(0, 1));
        // The start is at y + 40 and the shop at y + 20, both at x + 25, and the floor change
        // happens at the same x/y, so the whole length is the 20 m leg on floor 1.
        assertEquals(20, navigator.getRouteTotalLength(0), 1);

        // The floor change is at a bare point (POI id -1): part 0 starts at the start, part 1 ends at 208.
        assertEquals(102, navigator.getRoutePartInfo(0, 1).getFloorRealId());
        assertEquals(Arrays.asList(-1L), navigator.getConnectIdsInPart(0, 0));
        // No connection ids are reported for the start.
        assertTrue(navigator.getStartConnectIds().isEmpty());
        // Each part gives its first and last POI id; -1 marks a point that is not a POI.
        assertArrayEquals(new long[]{-1, -1}, navigator.getExtremePoiId(0, 0));
        assertArrayEquals(new long[]{-1, 208}, navigator.getExtremePoiId(0, 1));
        assertNear(start, navigator.getExtremePoiCoord(0, 0)[0]);
        assertNear(lonLat(25, 20), navigator.getExtremePoiCoord(0, 1)[1]);
        // Floor 1's part holds a single feature.
        assertEquals(1, navigator.getFeatureCollection(0, 0).getSize());

        // 10 m east of the leg: snapped to it, then the walked half is clipped off floor 1's part.
        assertEquals(10, navigator.getMinDistanceByPoint(0, lonLat(35, 30)), 1);
        assertNear(lonLat(25, 30), navigator.getPointOfIntersectioanByPoint(lonLat(35, 30)));
        // Clipping is posted as well; the listener gets the result only after idle, here a
        // collection of 2 features.
        navigator.clipFeatureCollectionByCoordinate(0, 0, lonLat(25, 30));
        idle();
        assertTrue(listener.clipped);
        assertEquals(2, listener.clip.getSize());

        // The route info parcels within the process: the same floors, each part the same features.
        MJNavigateRouteInfo info = navigator.getAllRouteInfo().get(0);
        // Written and read in the same process, so the copy's equal pointer addresses show it
        // refers to the same native collections.
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MJNavigateRouteInfo copy = MJNavigateRouteInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(info.getFloorIds(), copy.getFloorIds());
        assertEquals(2, copy.getPartCount());
        for (int i = 0; i < info.getPartCount(); i++) {
            FeatureCollection part = info.getPartMap().valueAt(i).getFeatureCollection();
            FeatureCollection copied = copy.getPartInfo(info.getPartMap().keyAt(i)).getFeatureCollection();
            assertEquals(FeatureCollection.getPtrAddress(part), FeatureCollection.getPtrAddress(copied));
            assertEquals(part.getSize(), copied.getSize());
        }

        // Downwards from floor 2 to the Book Shop: the floors that follow a floor are found by id.
        navigator.requestNavigateRoute(BUILDING, start, 2, 201, null);
        idle();
        assertEquals(Arrays.asList(2, 1), navigator.getAllFloorIds(0));
        assertEquals(Arrays.asList(1), navigator.getFollowFloorIds(0, 2));
        // The last floor of the route has no floors after it.
        assertEquals(Collections.emptyList(), navigator.getFollowFloorIds(0, 1));
    }

    @Test
    public void anEndThatIsNotAPoiOrNoListenerSetAsTheCodeSays() {
        IMJDataSource source = create();
        request(source);
        IMJNavigateManager navigator = MJNavigateFactory.create(source);
        Listener listener = new Listener();
        navigator.setRequestNavigateListener(listener);
        // 999 is not a POI, so the request is refused before requestStart is called.
        navigator.requestNavigateRoute(BUILDING, lonLat(25, 40), 1, 999, null);
        idle();
        assertEquals(0, listener.started);
        assertEquals(Arrays.asList(NavigateState.END_POINT_ILLEGAL), listener.states);

        // Without a listener nothing is reported, and no route is kept: only the listener hears the engine.
        IMJNavigateManager unheard = MJNavigateFactory.create(source);
        unheard.requestNavigateRoute(BUILDING, lonLat(25, 40), 1, 208, null);
        idle();
        // The end POI is still recorded although no route is kept.
        assertEquals(208, unheard.getNavigatePointInfo().getEndPoiId());
        assertEquals(0, unheard.getRouteCount());
    }

    @Test
    public void mapViewByCustomFloorSelectionOverlaysRouteAndRename() throws Exception {
        IMJDataSource source = create();
        request(source);
        // The overlay container gets its window, and so its bounds, once the cells are added; the
        // map view has the window's size.
        FrameLayout container = new FrameLayout(context);
        // The map view is given the display's size, so screen centres below are w / 2 and h / 2.
        final int w = context.getResources().getDisplayMetrics().widthPixels;
        final int h = context.getResources().getDisplayMetrics().heightPixels;
        MapView mapView = shownMapView(w, h);
        MJIndoorMapView view = new MJIndoorMapView(mapView, source);
        // The container is set before any cell is added.
        view.setOverlayContainer(container);
        // With no floor-change listener a switch to a floor that is not there is only answered false.
        assertFalse(view.switchBuilding(BUILDING, 3, false));
        final List<Integer> floors = new ArrayList<>();
        // Records each floor switched to, and -1 when a switch fails, so the list gives the order
        // of events.
        view.setOnChangePlanarGraph(new MJIndoorMapView.OnChangePlanarGraph() {
            @Override
            public void onBeginChangePlanarGraph(int oldFloorId, int newFloorId) {
            }

            @Override
            public void onEndChangePlanarGraph(int oldFloorId, int newFloorId) {
                floors.add(newFloorId);
            }

            @Override
            public void onChangePanarGraphFailed() {
                floors.add(-1);
            }
        });

        // Overlay cells carry the plan's floor id: the Book Shop's on floor 1, the Toy Shop's on floor 2.
        ButtonOverlay book = cell(101, X0 + 25, Y0 + 20), toy = cell(102, X0 + 25, Y0 + 20);
        assertTrue(view.addOverLayer(book));
        assertTrue(view.addOverLayer(toy));
        // Attaching the container to the window gives it its layout and bounds; idle runs that
        // layout.
        context.getSystemService(WindowManager.class).addView(container, new WindowManager.LayoutParams());
        idle();
        assertEquals(w, container.getWidth());

        // The default floor from the cache, then floor 2 and back to 1 by custom number.
        view.loadMapFromCache();
        waitFor(() -> floors.contains(1) && book.getVisibility() == View.VISIBLE && toy.getVisibility() != View.VISIBLE);
        assertEquals(BUILDING, view.getBuildingId());
        assertEquals(101, view.getCurrentFloor().getId());
        // The book cell is expected centred on the shop's screen x, within one pixel.
        Types.Point shop = mapView.converToScreenCoordinate(X0 + 25, Y0 + 20);
        assertEquals(shop.x, book.getX() + book.getWidth() / 2, 1);

        assertTrue(view.switchFloor(2));
        waitFor(() -> floors.contains(2) && toy.getVisibility() == View.VISIBLE && book.getVisibility() != View.VISIBLE);
        assertEquals(2, view.getFloorId());
        // After switching to floor 2, the feature under the same screen point is the Toy Shop.
        assertEquals("Toy Shop", view.getSelectedFeature((float) shop.x, (float) shop.y).getName());
        assertTrue(view.switchBuilding(BUILDING, 1, false));
        waitFor(() -> floors.size() == 3 && book.getVisibility() == View.VISIBLE);
        // Custom numbers as heard by the listener: 1 on load, then 2, then back to 1.
        assertEquals(Arrays.asList(1, 2, 1), floors);

        // Selection: a shop is coloured on the Area layer, the floor's lifts (pf0002) go on the highlight layer.
        view.setSelectedColor(Color.BLUE);
        // The single and list selections add up, as 715 shows: 201, 202 and 204 are all selected.
        view.selectedPoiById(202);
        view.selectedPoiByIds(Arrays.asList(201L, 204L));
        // The colour given to 202 is read through the view shadow of the native Area layer.
        assertEquals(Color.BLUE, (int) ViewShadows.look(Layer.getPtrAddress(layer(mapView, "Area"))).colors.get(202L));
        assertEquals(set(201, 202, 204), new HashSet<>(ids(view.getSelectedPois())));
        view.selectedFacilityByType("pf0002");
        // On floor 1 the lift type selects the single facility 205.
        assertEquals(Arrays.asList(205L), ids(view.getSelectedPublicFacility()));
        assertEquals(1, new FeatureLayer(Layer.getPtrAddress(layer(mapView, "Facility_HL")), false).searchFeature("id", new Value(0L)).size());
        view.clearAllSelected();
        assertTrue(view.getAllSelected().isEmpty());

        // Camera and coordinates.
        view.setScale(500);
        assertEquals(500, view.getScale(), 1);
        view.zoomIn();
        // zoomIn halves the scale: 500 becomes 250.
        assertEquals(250, view.getScale(), 1);
        view.setAngle(30);
        assertEquals(30, view.getRotate(), 1e-6);
        // The rectangle spans (10, 10) to (40, 30), so the screen centre lands on its middle, (25,
        // 20).
        view.zoomToRect(new ArrayList<>(Arrays.asList(lonLat(10, 10), lonLat(40, 30))), false);
        assertNear(lonLat(25, 20), view.converToLongAndLat(w / 2, h / 2));
        // Centres on the parking POI 204, which lies at (35, 60).
        view.moveToMapCenter(204);
        CoordinateModel centre = view.converToLongAndLat(w / 2, h / 2);
        assertNear(lonLat(35, 60), centre);
        // Back to the screen within a metre's pixels (lon/lat pass through floats).
        float metre = view.getPixelLengthFromRealDistance(1);
        CoordinateModel back = view.converToScreenCoordinate(false, centre.getX(), centre.getY());
        assertEquals(w / 2, back.getX(), metre);
        assertEquals(h / 2, back.getY(), metre);

        // The MJ route's floor-1 part goes on the route layer and leaves it.
        IMJNavigateManager navigator = MJNavigateFactory.create(source);
        navigator.setRequestNavigateListener(new Listener());
        navigator.requestNavigateRoute(BUILDING, lonLat(25, 40), 1, 208, null);
        idle();
        // Part 0 is the floor 1 leg, so its feature carries planar_graph 101.
        view.drawNaviRoute(navigator.getFeatureCollection(0, 0));
        FeatureLayer routeLayer = new FeatureLayer(Layer.getPtrAddress(layer(mapView, "navigate")), false);
        assertEquals(1, routeLayer.searchFeature("planar_graph", new Value(101L)).size());
        view.clearNaviRoute();
        // Clearing removes the route layer itself: the lookup finds nothing.
        assertNull(layer(mapView, "navigate"));

        // Renaming the Shoe Shop changes its feature on the drawn plan, and the plan still answers.
        view.changePoiNameOnMap(202, "Shoes & More");
        // The rename redraws the floor: one more switch to floor 1 is already heard when
        // changePoiNameOnMap returns.
        assertEquals(Arrays.asList(1, 2, 1, 1), floors);
        // The new name is read from the feature's display field on the drawn plan.
        assertEquals("Shoes & More", new Param<String>("display", String.class).get(mapView.selectFeature(202L)));
        view.changePoiNameOnMap(203, "Fashion Two");
        assertEquals("Fashion Two", new Param<String>("display", String.class).get(mapView.selectFeature(203L)));
        // An id that is not on the floor changes nothing.
        int heard = floors.size();
        view.changePoiNameOnMap(999, "Nowhere");
        assertEquals(heard, floors.size());

        // Floor 2 without its plan file is not switched to: the ids stay on floor 1, and floor 2
        // can be asked for again once the file is back.
        File plan = new File(source.getBuildingById(BUILDING).getFloorModelByCustomId(2).getPlanarGraphModel().getFilePath());
        File away = new File(plan.getPath() + ".away");
        // With the plan file renamed away, floor 2's plan cannot be loaded.
        assertTrue(plan.renameTo(away));
        assertFalse(view.switchFloor(2));
        // The failed switch leaves both the custom and the real floor ids unchanged.
        assertEquals(1, view.getFloorId());
        assertEquals(101, view.getCurrentFloor().getId());
        assertTrue(away.renameTo(plan));
        assertTrue(view.switchFloor(2));
        // Two more events: the failure (-1) heard earlier and this switch to 2.
        waitFor(() -> floors.size() == heard + 2);
        assertTrue(view.switchFloor(1));
        waitFor(() -> floors.size() == heard + 3);
        // From floor 1 to the second map's building, whose floor has the custom number 1 as well.
        request(source, 2);
        // The second map's building 300 also has a custom floor 1, so this switch succeeds and
        // reaches real floor 301.
        assertTrue(view.switchBuilding(300, 1, false));
        waitFor(() -> floors.size() == heard + 4);
        assertEquals(300, view.getBuildingId());
        assertEquals(301, view.getCurrentFloor().getId());
        // The events since the rename: the failure, floor 2, floor 1 again, and floor 1 of
        // building 300.
        assertEquals(Arrays.asList(-1, 2, 1, 1), floors.subList(heard, floors.size()));
        view.dropMap();
    }

    /**
     * Counts requestStart calls, records every finishing state, and keeps the last clip's success
     * flag and collection.
     */
    private static class Listener implements IMJNavigateManager.RequestNavigateListener,
            IMJNavigateManager.ClipNaviRouteListener {
        int started;
        final List<NavigateState> states = new ArrayList<>();
        boolean clipped;
        FeatureCollection clip;

        @Override
        public void requestStart() {
            started++;
        }

        @Override
        public void requestFinish(NavigateState state) {
            states.add(state);
        }

        @Override
        public void endClipNaviRoute(boolean success, FeatureCollection route) {
            clipped = success;
            clip = route;
        }
    }

    /** A map view whose surface the host has created with that size. */
    private MapView shownMapView(int width, int height) {
        MapView mapView = new MapView("mj", context);
        // The surface must exist before MJIndoorMapView can draw onto the map view.
        MapViewTest.createSurface(mapView, width, height);
        return mapView;
    }

    private ButtonOverlay cell(long floor, double x, double y) {
        ButtonOverlay cell = new ButtonOverlay(context);
        // The floor id is set before init, so the cell is tied to that floor's plan.
        cell.mFloorId = floor;
        cell.init(new double[]{x, y});
        return cell;
    }

    private static Layer layer(MapView mapView, String name) {
        final Layer[] found = new Layer[1];
        // The lookup answers through a callback, which must run before getLayer returns; found
        // stays null when no layer has the name.
        mapView.getLayer(name, l -> found[0] = l);
        return found[0];
    }

    /** Runs the main looper until the condition holds (other threads post to it). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds: idleFor advances the looper clock by 10 ms, so delayed posts run too,
        // and the short sleep lets worker threads post.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // Checked once more after the loop, so a timeout fails with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    private static CoordinateModel lonLat(double x, double y) {
        // Converts metre offsets from the sample origin into lon/lat.
        return CoordinateUtil.webMercator2LonLat(new CoordinateModel(X0 + x, Y0 + y));
    }

    /** Within about a metre: lon/lat pass through floats. */
    private static void assertNear(CoordinateModel expected, CoordinateModel actual) {
        assertEquals(expected.getX(), actual.getX(), 1e-5);
        assertEquals(expected.getY(), actual.getY(), 1e-5);
    }

    private static void idle() {
        // Runs only tasks already due; unlike waitFor, the looper clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IMJDataSource create() {
        IMJDataSource source = MJDataSourceFactory.create(context, server.url(), "test key");
        sources.add(source);
        return source;
    }

    /** Requests map 1; gives its code. */
    private static int request(IMJDataSource source) {
        return request(source, MAP);
    }

    /** Requests the map and waits for the answer on the main looper; gives its code. */
    private static int request(IMJDataSource source, long map) {
        // Single-element arrays let the anonymous callback write results; the code stays -1 when
        // only onError runs.
        final int[] code = {-1};
        final boolean[] done = {false};
        source.requestMapData(map, new IMJDataSource.CallBack<MapModel>() {
            @Override
            public void onSuccess(int action, MapModel data) {
                code[0] = action;
                done[0] = true;
            }

            @Override
            public void onError(ErrorStatus error) {
                done[0] = true;
            }
        });
        // The same polling as in DataSourceTest: idle, then sleep 10 ms, for up to 1000 rounds.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            idle();
            if (!done[0]) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("no answer", done[0]);
        return code[0];
    }

    private static List<Long> ids(List<? extends PoiModel> pois) {
        // Keeps the list's order, so callers can assert nearest-first results and route order.
        List<Long> ids = new ArrayList<>();
        for (PoiModel poi : pois) {
            ids.add(poi.getId());
        }
        return ids;
    }

    private static Set<Long> set(long... ids) {
        // Collects the expected ids as boxed Longs, so they compare equal to the ids taken from
        // the POIs.
        Set<Long> set = new HashSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }
}
