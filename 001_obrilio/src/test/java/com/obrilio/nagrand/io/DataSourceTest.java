/*
 * Exercises the map data source end to end. Each test gets a fresh StubServer and a reset
 * DBManager singleton, so the SQLite files land in the current Robolectric application's folder.
 * Every source comes from create(), which records it so tearDown can destroy it. Map requests
 * answer asynchronously, so request() alternates idling the main looper and sleeping until the
 * Result callback flips done. Once a map is loaded, the select, nearby, verifyLocation and logo
 * methods are checked against the sample data's fixed ids. The DataAdapter tests check that the
 * adapter's subclasses come back both from a network parse and from the cache.
 */
package com.obrilio.nagrand.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.io.cache.ICacheManager;
import com.obrilio.nagrand.io.cache.dao.DBManager;
import com.obrilio.nagrand.io.http.CallBack;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.CoordinateUtil;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.model.PoiModelWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.StubServer;

/**
 * The map data source through IDataSourceFactory.create(context, url, key), against the map
 * server stand-in and its sample map (stubs/data/map/1.json), on Robolectric's real SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    /**
     * Ids of the sample map, its single building and its two floors, matching what the assertions
     * read back from the loaded MapModel.
     */
    private static final long MAP = 1, BUILDING = 100, F1 = 101, F2 = 102;
    /** The sample map's origin (the Frame's lower left corner), Web Mercator metres. */
    private static final double X0 = 12946400, Y0 = 4851400;

    /**
     * Empty subclasses handed over through a DataAdapter; instanceof checks on the loaded models
     * show the source built these and not the base classes.
     */
    public static class MyPoi extends PoiModel {
    }

    public static class MyFloor extends FloorModel {
    }

    public static class MyBuilding extends BuildingModel {
    }

    /** A PoiModel subclass that cannot be instantiated. */
    public abstract static class AbstractPoi extends PoiModel {
    }

    private Context context;
    private StubServer server;
    /**
     * Filled only by create(), so tearDown destroys every source even when an assertion fails
     * partway through a test.
     */
    private final List<IDataSource> sources = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Must run before any source is made; otherwise DBManager would still hold the previous
        // test's Context and its data folder.
        resetCacheManager();
        server = StubServer.start();
    }

    /**
     * DBManager is a process-wide singleton that keeps the Context it first opened a file with;
     * each Robolectric test has a new application with its own data folder.
     */
    public static void resetCacheManager() throws Exception {
        // mInstance is private and static, so it is reached by reflection, and get(null) reads the
        // static value.
        Field instance = DBManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The old instance is destroyed before the field is cleared, so whatever it holds open is
        // released first; with no instance yet, only the clear happens.
        if (instance.get(null) != null) {
            ((DBManager) instance.get(null)).destroy();
        }
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Sources are destroyed before the server stops, so none is left running against a closed
        // port.
        for (IDataSource source : sources) {
            source.destroy();
        }
        server.stop();
    }

    @Test
    public void requestMapDataDownloadsCachesRevalidatesAndDeletes() {
        IDataSource source = create();
        Result first = request(source, MAP);
        // 200 means the map was downloaded; the later 304 and 0 codes in this test are measured
        // against this first load.
        assertEquals(200, first.code);
        MapModel map = first.map;
        assertEquals("Sample Mall", map.getName());
        assertEquals(1, map.getBuildingList().size());
        List<FloorModel> floors = map.getBuildingList().get(0).getFloorList();
        assertEquals(2, floors.size());
        // Seven POIs on the first floor and five on the second make the twelve rows the cache test
        // counts in the POI table.
        assertEquals(7, floors.get(0).getPoiList().size());
        assertEquals(5, floors.get(1).getPoiList().size());
        // Map 1's SQLite file is looked up under this name; deleteCache must later remove it.
        File database = context.getDatabasePath("IndoorMap1.db");
        // Each floor model carries the path of its downloaded plan file; deleteCache removes that
        // file's whole folder.
        File plan = new File(floors.get(0).getPlanarGraphModel().getFilePath());
        assertTrue(database.isFile());
        assertTrue(plan.isFile());

        // Through a Parcel, as in an Intent: the map and its buildings keep their regions.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(map, 0);
        // Rewinding to 0 is required, or readParcelable would start reading at the end of the
        // written data.
        parcel.setDataPosition(0);
        MapModel copy = parcel.readParcelable(MapModel.class.getClassLoader());
        parcel.recycle();
        // The region names are checked on the copy, so they must survive writeParcelable and
        // readParcelable for both the map and its building.
        assertEquals("Haidian", copy.getRegionName());
        assertEquals("Haidian", copy.getBuildingList().get(0).getRegionName());
        assertEquals(7, copy.getBuildingList().get(0).getFloorList().get(0).getPoiList().size());

        // More requests at once than the dispatchers' queue holds: each waits for room.
        for (int i = 0; i < 30; i++) {
            // No request is awaited, and CallBack.DEFAULT takes the answers; the loop only has to
            // finish for the next step to run.
            source.requestData(server.url() + "/map/999/file", CallBack.DEFAULT);
        }

        // A new source sends the stored ETag, gets 304 and reads the map from SQLite.
        Result again = request(create(), MAP);
        assertEquals(304, again.code);
        // A different object from the first load: the 304 path rebuilds the map from SQLite
        // instead of reusing the first source's model.
        assertNotSame(map, again.map);
        // A list, not a set, so the floor's POIs must come back from the cache in this order.
        assertEquals(Arrays.asList(201L, 202L, 203L, 204L, 205L, 206L, 207L),
                ids(again.map.getBuildingList().get(0).getFloorList().get(0).getPoiList()));

        // An unknown map is an error (and opens a database file of its own).
        Result unknown = request(source, 999);
        assertNull(unknown.map);
        assertEquals(404, unknown.error.code);

        // Offline: loadCache reads map 1's file; a request fails and falls back to it.
        server.stop();
        IDataSource reader = create();
        MapModel cached = reader.loadCache(context, MAP);
        assertEquals(MAP, cached.getId());
        // loadCache also makes the loaded map the source's current one.
        assertSame(cached, reader.getCurrentMapModel());
        Result failed = request(create(), MAP);
        // Code 0 marks the fallback: the request failed, yet onSuccess still delivers map 1 from
        // the cache.
        assertEquals(0, failed.code);
        assertEquals(MAP, failed.map.getId());

        // One call removes both the database file and the plan folder, after which a new source's
        // loadCache finds nothing and returns null.
        reader.deleteCache(MAP);
        assertFalse(database.exists());
        assertFalse(plan.getParentFile().exists());
        assertNull(create().loadCache(context, MAP));
    }

    @Test
    public void buildingsFloorsAndPoisAreSelected() {
        IDataSource source = create();
        assertEquals(200, request(source, MAP).code);

        assertEquals("Sample Mall", source.getBuildingById(BUILDING).getName());
        List<FloorModel> floors = source.getAllFloorModel(BUILDING);
        assertEquals(F1, floors.get(0).getId());
        assertEquals(F2, floors.get(1).getId());
        assertEquals(5.0, source.getFloorById(BUILDING, F2).getAltitude(), 0);
        // Building id -1 is accepted here: the floor is still found by its own id.
        assertEquals(F1, source.getFloorById(-1, F1).getId());
        assertEquals("F2", source.selectFloorNameById(F2));
        assertEquals("2F", source.selectFloorAddressById(F2));

        assertEquals("Book Shop", source.selectPoiModelById(201).getName());
        // Compared as sets, so the order the selects return is not relied on.
        assertEquals(set(201, 208), set(source.selectPoiModelsByIds(Arrays.asList(201L, 208L))));
        assertEquals(set(201, 202, 208), set(source.selectShopByKeyWord(BUILDING, "shop")));
        // Floor -1 searches every floor: 205 is on F1 and 210 on F2.
        assertEquals(set(205, 210), set(source.selectPoiByType(BUILDING, -1, 24091000L)));
        // The list overload matches either type, limited to F1.
        assertEquals(set(205, 206),
                set(source.selectPoiByType(BUILDING, F1, Arrays.asList(24091000L, 24093000L))));
        assertEquals(set(210, 211, 212), set(source.selectFacilityByFloor(F2)));
        Set<Long> categories = new HashSet<>();
        for (CategoryModel category : source.selectAllCategoryByBuilding(BUILDING)) {
            categories.add(category.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList(24091000L, 24093000L, 23024000L, 24112000L)), categories);
        // The size check on top of the set shows no category is listed twice.
        assertEquals(4, source.selectAllCategoryByBuilding(BUILDING).size());

        assertEquals(204, source.selectParkingByName(F1, "Car Park P1").getId());
        assertEquals(set(204), set(source.selectParkingByName("Car Park P1", F1, F2)));
        // Only F1 has parking, so the set holds that single floor id.
        assertEquals(new HashSet<>(Arrays.asList(F1)), source.selectFloorIdByParking(BUILDING));
        assertEquals(F1, source.selectFloorByParking(BUILDING).get(0).getId());

        // Another map, then back to this one from memory: the selects answer this map again.
        assertEquals(200, request(source, 2).code);
        assertEquals("Fruit Stall", source.selectPoiModelById(401).getName());
        Result back = new Result();
        // false skips the ETag check. back.code is read without waiting, so the callback has
        // already run when requestMapData returns, answering 304 from the map 1 held in memory.
        source.requestMapData(MAP, false, back);
        assertEquals(304, back.code);
        assertEquals("Book Shop", source.selectPoiModelById(201).getName());
        // Map 2's POIs no longer answer once map 1 is current again.
        assertNull(source.selectPoiModelById(401));
        assertEquals(set(210, 211, 212), set(source.selectFacilityByFloor(F2)));
        assertEquals("F2", source.selectFloorNameById(F2));
    }

    @Test
    public void nearbyPoisComeNearestFirstWithinTheRadius() {
        IDataSource source = create();
        request(source, MAP);
        // Mercator metres from the origin; true in the calls below says the point is given in
        // Mercator.
        CoordinateModel here = new CoordinateModel(X0 + 30, Y0 + 20);

        // Both shops lie within 40 m and come nearest first, wrapped with their distances: 5 m for
        // 201 and 30 m for 202.
        List<? extends PoiModel> shops = source.selectNearShopList(here, true, BUILDING, F1, 40);
        assertEquals(Arrays.asList(201L, 202L), ids(shops));
        assertEquals(5, ((PoiModelWrapper) shops.get(0)).getDistance(), 1e-6);
        assertEquals(30, ((PoiModelWrapper) shops.get(1)).getDistance(), 1e-6);
        CoordinateModel lonLat = CoordinateUtil.webMercator2LonLat(here);
        assertEquals(116.3, lonLat.getX(), 0.01);
        assertEquals(39.9, lonLat.getY(), 0.01);
        // false means lon/lat input, converted back to metres; the looser 2 m tolerance absorbs
        // the round trip.
        List<? extends PoiModel> byLonLat = source.selectNearShopList(lonLat, false, BUILDING, F1, 40);
        assertEquals(Arrays.asList(201L, 202L), ids(byLonLat));
        assertEquals(5, ((PoiModelWrapper) byLonLat.get(0)).getDistance(), 2);

        // Parking 204 lies between 40 and 50 m from here, so it is found at 50 and missed at 40.
        assertEquals(Arrays.asList(204L), ids(source.selectNearParkingList(here, true, BUILDING, F1, 50)));
        assertTrue(source.selectNearParkingList(here, true, BUILDING, F1, 40).isEmpty());

        CoordinateModel atTheLifts = new CoordinateModel(X0 + 90, Y0 + 60);
        // Within 20 m of the lifts, both types match and 206 is nearer than 205.
        assertEquals(Arrays.asList(206L, 205L), ids(source.selectPoiByType(BUILDING, F1,
                Arrays.asList(24091000L, 24093000L), atTheLifts, true, 20)));
        // The single-type overload with a position keeps only the 24091000 POI.
        assertEquals(Arrays.asList(205L), ids(source.selectPoiByType(BUILDING, F1, 24091000L,
                atTheLifts, true, 20)));
    }

    @Test
    public void verifyLocationChecksTheFloorsFrame() {
        IDataSource source = create();
        request(source, MAP);
        // Both points share y; x + 200 lies beyond the floor's Frame, while x + 60 lies inside it.
        CoordinateModel inside = new CoordinateModel(X0 + 60, Y0 + 40);
        CoordinateModel outside = new CoordinateModel(X0 + 200, Y0 + 40);

        assertTrue(source.verifyLocation(inside, F2, true, BUILDING, F2));
        assertFalse(source.verifyLocation(outside, F2, true, BUILDING, F2));
        // The same inside point, given in lon/lat (false), is accepted on F1.
        assertTrue(source.verifyLocation(CoordinateUtil.webMercator2LonLat(inside), F1, false, BUILDING, F1));
        // -1: the ground floor (altitude 1)
        assertTrue(source.verifyLocation(inside, F2, true, BUILDING, -1));
        // The floor argument (F1) and the floor checked (F2) differ, and the answer is false.
        assertFalse(source.verifyLocation(inside, F1, true, BUILDING, F2));
    }

    @Test
    public void getLogoPathLooksUnderTheEnginesIconFolder() throws Exception {
        // Starting the engine makes the cache_icon_folder property available.
        Engine.getInstance().startWithLicense("any key", context);
        File logo = new File(Engine.getInstance().getProperty("cache_icon_folder"), "book_shop.png");
        // One byte is enough; only the file's presence under that folder is asserted.
        Files.write(logo.toPath(), new byte[]{1});
        IDataSource source = create();
        request(source, MAP);

        assertEquals(logo.getPath(), source.getLogoPath(201));
        assertEquals(logo.getPath(), source.getLogoPath("book_shop.png"));
        // 202 and 205 have no file in the icon folder, so both give null.
        assertNull(source.getLogoPath(202));
        assertNull(source.getLogoPath(source.selectPoiModelById(205)));
    }

    @Test
    public void setDataAdapterGivesTheAdaptersClassesFromTheCacheAndTheNetwork() {
        IDataSource source = create();
        assertEquals(200, request(source, MAP).code);

        // The adapter is set after the first load, so only models built afterwards use its
        // classes.
        source.setDataAdapter(adapter(MyPoi.class, MyFloor.class, MyBuilding.class));
        MapModel cached = source.loadCache(context, MAP);
        assertAdapterClasses(cached);
        // The selects answer from the models loadCache built with the adapter classes.
        assertTrue(source.selectPoiModelById(201) instanceof MyPoi);

        // With the cache deleted, the next request downloads again (200), so the network parse
        // must use the adapter as well.
        source.deleteCache(MAP);
        Result network = request(source, MAP);
        assertEquals(200, network.code);
        assertAdapterClasses(network.map);
        assertTrue(source.selectFacilityByFloor(F1).get(0) instanceof MyPoi);
    }

    @Test
    public void theCacheReadsBackWhatItSavedWithTheAdaptersClasses() throws Exception {
        // The factory is used both for parsing here and, through setModelFactory, for the cache's
        // reads.
        CacheModelFactory factory = new CacheModelFactory(adapter(MyPoi.class, MyFloor.class, MyBuilding.class));
        String json = new String(Files.readAllBytes(StubServer.data("map/1.json").toPath()), StandardCharsets.UTF_8);
        // Parses the same JSON the server serves, with "tag" as the map key, which loadMapCache
        // must hand back.
        MapModel map = DataSourceHelper.json2MapModel(context, factory, "tag", json);
        ICacheManager cache = DBManager.getInstance();
        cache.setModelFactory(factory);
        // Another map's file is open first: the map is saved in its own file all the same.
        cache.getCacheKey(context, 2);
        cache.saveCache(context, MAP, map);

        MapModel back = cache.loadMapCache(context, MAP);
        assertEquals("tag", back.getMapKey());
        assertAdapterClasses(back);
        // 7 + 5 POIs and 2 floors, the sample map's totals.
        assertEquals(12, cache.getPoiDao().getAll().size());
        assertEquals(2, cache.getFloorDao().getAll().size());
    }

    @Test
    public void setDataAdapterRefusesAnAdapterItCannotUse() {
        IDataSource source = create();
        try {
            // A null POI class fails with a NullPointerException.
            source.setDataAdapter(adapter(null, MyFloor.class, MyBuilding.class));
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            // An abstract class cannot be instantiated, so any RuntimeException is accepted.
            source.setDataAdapter(adapter(AbstractPoi.class, MyFloor.class, MyBuilding.class));
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /**
     * POI lists are required to be non-empty, so the instanceof loop cannot pass vacuously.
     */
    private static void assertAdapterClasses(MapModel map) {
        BuildingModel building = map.getBuildingList().get(0);
        assertTrue(building instanceof MyBuilding);
        for (FloorModel floor : building.getFloorList()) {
            assertTrue(floor instanceof MyFloor);
            assertFalse(floor.getPoiList().isEmpty());
            for (PoiModel poi : floor.getPoiList()) {
                assertTrue(poi instanceof MyPoi);
            }
        }
    }

    private static DataAdapter adapter(final Class<? extends PoiModel> poi,
                                       final Class<? extends FloorModel> floor,
                                       final Class<? extends BuildingModel> building) {
        // Returns the given classes as they are, nulls included, so the refusal test can feed a
        // null.
        return new DataAdapter() {
            @Override
            public Class<? extends PoiModel> getPoiType() {
                return poi;
            }

            @Override
            public Class<? extends FloorModel> getFloorType() {
                return floor;
            }

            @Override
            public Class<? extends BuildingModel> getBuildingType() {
                return building;
            }
        };
    }

    private IDataSource create() {
        // The same key for every source; the URL points at this test's server.
        IDataSource source = IDataSourceFactory.create(context, server.url(), "test key");
        sources.add(source);
        return source;
    }

    private static class Result implements IDataSource.CallBack<MapModel> {
        /**
         * volatile, so the polling loop sees a done written by the thread that calls back; code
         * stays -1 when only onError runs.
         */
        volatile boolean done;
        int code = -1;
        MapModel map;
        ErrorStatus error;

        @Override
        public void onSuccess(int code, MapModel map) {
            this.code = code;
            this.map = map;
            done = true;
        }

        @Override
        public void onError(ErrorStatus error) {
            this.error = error;
            done = true;
        }
    }

    /** Requests the map, checking the cached ETag, and waits for the answer on the main looper. */
    private static Result request(IDataSource source, long mapId) {
        Result result = new Result();
        source.requestMapData(mapId, true, result);
        // Up to 1000 rounds: idle runs callbacks already posted to the main looper, and the 10 ms
        // sleep gives background threads time to post theirs.
        for (int i = 0; i < 1000 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!result.done) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupted wait becomes a test failure instead of being swallowed.
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("no answer", result.done);
        return result;
    }

    private static List<Long> ids(List<? extends PoiModel> pois) {
        // Keeps the list's order, so callers can assert nearest-first results.
        List<Long> ids = new ArrayList<>();
        for (PoiModel poi : pois) {
            ids.add(poi.getId());
        }
        return ids;
    }

    private static Set<Long> set(List<? extends PoiModel> pois) {
        return new HashSet<>(ids(pois));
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
