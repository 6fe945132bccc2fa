/*
 * Drives NavigateManager over one straight 50 m leg from (0, 0) to (30, 40), a 3-4-5 triangle
 * scaled by ten, so lengths, projections and walk points come out as round numbers. A recording
 * listener appends each callback's state and collection to two parallel lists, so the same index
 * in both belongs to one callback, and the tests count callbacks by that index. JUnit makes a new
 * instance for each test method, so the lists start empty in every test.
 */
package com.obrilio.nagrand.navigate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.NavigateManager.NavigateState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Routes from (0, 0) on floor 1 to (30, 40), a 50 m leg, as LBSManager and MJNavigateManager ask. */
@RunWith(RobolectricTestRunner.class)
public class NavigateManagerTest {

    /**
     * Only the listener from listen fills these, always in pairs; a null collection is stored as
     * it comes, which the error case relies on.
     */
    private final List<NavigateState> states = new ArrayList<>();
    private final List<FeatureCollection> collections = new ArrayList<>();

    /**
     * Returns the same manager so a test can build and register in one expression; a manager never
     * passed here has no recording listener.
     */
    private NavigateManager listen(NavigateManager manager) {
        manager.setOnNavigateComplete(new NavigateManager.OnNavigateComplete() {
            @Override
            public void onNavigateComplete(NavigateState state, FeatureCollection collection) {
                states.add(state);
                collections.add(collection);
            }
        });
        return manager;
    }

    private static void assertAt(double x, double y, Coordinate c) {
        // Compared within 1e-9 rather than exactly, since points like (10.8, 14.4) come out of
        // floating-point scaling.
        assertEquals(x, c.getX(), 1e-9);
        assertEquals(y, c.getY(), 1e-9);
    }

    @Test
    public void routesOnOneAndTwoFloorsComeBackWithFloorsLengthsAndConnection() {
        NavigateManager manager = listen(new NavigateManager());

        // LBSManager.navigateFromPoint: floor 1 is shown, so its part comes back.
        manager.navigation(0, 0, 1, 30, 40, 1, 1);
        assertEquals(NavigateState.OK, states.get(0));
        assertEquals(1, collections.get(0).getSize());
        assertEquals(1L, (long) Feature.planar_graph.get(collections.get(0).getFirstFeature()));
        assertArrayEquals(new long[]{1}, manager.getAllPlanarGraphId());
        // hypot(30, 40) = 50; compared without a tolerance, unlike getTotalLineLength below.
        assertEquals(50, manager.getLength());
        // A route on one floor has no floor change, so the connection array is empty, not null.
        assertEquals(0, manager.getConnectInfo().length);

        // MJNavigateManager: no floor shown, the whole route comes back; it changes floor at (30, 40).
        manager.navigation(0, 0, 1, 30, 40, 2);
        assertEquals(NavigateState.OK, states.get(1));
        assertEquals(2, collections.get(1).getSize());
        assertArrayEquals(new long[]{1, 2}, manager.getAllPlanarGraphId());
        // All 50 m lie on floor 1; floor 2's part is a single point at the change, so its length
        // is 0.
        assertEquals(50, manager.getTotalLineLength(), 1e-9);
        assertEquals(50, manager.getFloorLineLength(1), 1e-9);
        assertEquals(0, manager.getFloorLineLength(2), 1e-9);
        ConnectedInfo[] connection = manager.getConnectInfo();
        // One entry per floor: floor 1's first, then floor 2's at the change point (30, 40).
        assertEquals(2, connection.length);
        assertEquals(1, connection[0].getFloorId());
        assertEquals(2, connection[1].getFloorId());
        assertAt(30, 40, connection[1].getCoordinate());
        // Collections are keyed by floor id; point 0 of floor 1's first feature is the route's
        // start.
        Feature first = manager.getFeatureCollectionByKey(1).getFeature(0);
        assertAt(0, 0, manager.getCoordinateByFeature(first, 0));
        assertEquals(1, manager.getFeatureCollectionByKey(2).getSize());

        // LBSManager on a floor change: that floor's part.
        manager.switchPlanarGraph(2);
        // Third callback, so index 2; its collection now holds floor 2's part.
        assertEquals(NavigateState.SWITCH_NAVIGATE_SUCCESS, states.get(2));
        assertEquals(2L, (long) Feature.planar_graph.get(collections.get(2).getFirstFeature()));
    }

    @Test
    public void pointsAreMeasuredSnappedWalkedAndClippedAlongTheRoute() {
        NavigateManager manager = listen(new NavigateManager());
        manager.navigation(0, 0, 1, 30, 40, 2);

        // (30, 0) lies 24 m off the leg, whose nearest point is 18 m along it.
        assertEquals(24, manager.getMinDistanceByPoint(new Coordinate(30, 0)), 1e-9);
        // With unit direction (0.6, 0.8), (30, 0) projects to 30 × 0.6 = 18 m along, the foot is
        // 18 × (0.6, 0.8) = (10.8, 14.4), and √(19.2² + 14.4²) = 24.
        assertAt(10.8, 14.4, manager.getPointOfIntersectioanByPoint(new Coordinate(30, 0)));

        // LBSManager's dynamic navigation, default params: 10 m off the route at most, arrival within 3 m.
        final List<DynamicNavigateWrapper> results = new ArrayList<>();
        manager.setOnDynamicNavigateListener(new OnDynamicNavigateListener() {
            @Override
            public void onNavigate(DynamicNavigateWrapper dynamicNavigateWrapper) {
                results.add(dynamicNavigateWrapper);
            }
        });
        manager.initParams(new DynamicNavigateParams());
        // start sends no result: the four results below match the four dynamicNavigate calls one
        // to one.
        manager.start(new Coordinate(0, 0), 1, 0);
        // 16.6 × 0.6 + 18.8 × 0.8 = 25 m along, foot (15, 20), 2 m off the leg, inside the 10 m
        // limit.
        manager.dynamicNavigate(new Coordinate(16.6, 18.8), 1, 0);
        // 24 m off, beyond 10 m, so this result is marked unusual and clipped to the foot (10.8,
        // 14.4).
        manager.dynamicNavigate(new Coordinate(30, 0), 1, 0);
        // One metre past the leg's end on floor 1, where the route changes floor, so the action is
        // the connect facility.
        manager.dynamicNavigate(new Coordinate(30, 41), 1, 0);
        // The same point on floor 2 is 1 m from the end, within 3 m, so this is arrival.
        manager.dynamicNavigate(new Coordinate(30, 41), 2, 0);
        assertEquals(4, results.size());
        NavigateMapOperate on = results.get(0).mNavigateMapOperate;
        assertEquals(DynamicNavigateStatus.STARTING, results.get(0).mStatus);
        assertEquals(DynamicNavigateAction.ACTION_STRAIGHT, results.get(0).mAction);
        assertAt(15, 20, on.mClipCoordinate);
        // The leg's unit vector, 30 / 50 and 40 / 50.
        assertEquals(0.6, on.mDirectionX, 1e-9);
        assertEquals(0.8, on.mDirectionY, 1e-9);
        assertFalse(on.mIsUnusual);
        assertTrue(results.get(1).mNavigateMapOperate.mIsUnusual);
        assertAt(10.8, 14.4, results.get(1).mNavigateMapOperate.mClipCoordinate);
        assertEquals(DynamicNavigateAction.ACTION_CONNECT_FACILITY, results.get(2).mAction);
        assertEquals(DynamicNavigateAction.ACTION_ARRIVE, results.get(3).mAction);

        // MockPositionManager's walk: every 20 m along floor 1's leg, then the floor change.
        CoordinateInfo[] walk = manager.getSimulationLocationPoint(20);
        // Points at 0, 20 and 40 m, then the end at 50 m since only 10 m remain, then the same
        // point again on floor 2.
        double[][] expected = {{0, 0, 1}, {12, 16, 1}, {24, 32, 1}, {30, 40, 1}, {30, 40, 2}};
        assertEquals(expected.length, walk.length);
        for (int i = 0; i < walk.length; i++) {
            assertEquals(expected[i][0], walk[i].x, 1e-9);
            assertEquals(expected[i][1], walk[i].y, 1e-9);
            assertEquals((long) expected[i][2], walk[i].floorId);
        }

        // MJNavigateManager's clip on floor 1 cuts off the 18 m walked.
        manager.clipFeatureCollectionByCoordinate(new Coordinate(10.8, 14.4), 1);
        // Index 1, since this test's route was callback 0 and dynamic navigation reports through
        // its own listener.
        assertEquals(NavigateState.CLIP_NAVIGATE_SUCCESS, states.get(1));
        // 50 − 18 = 32 m left after the clip.
        assertEquals(32, manager.getTotalLineLength(), 1e-9);
        // The clipped part now starts at the clip point itself.
        assertAt(10.8, 14.4, manager.getCoordinateByFeature(collections.get(1).getFeature(0), 0));
    }

    @Test
    public void aRouteBeforeAnyListenerOrBetweenUnknownFloorsAsTheCodeSays() {
        NavigateManager manager = new NavigateManager();
        // No listener yet: the engine routes, but nobody hears it, not even a listener set later.
        manager.navigation(0, 0, 1, 30, 40, 1);
        manager = listen(manager);
        // Callbacks are not replayed to a listener set later.
        assertTrue(states.isEmpty());
        // The route was still computed with no listener set.
        assertEquals(50, manager.getLength());

        // Floor 0 is no floor: the engine's PLANARGRAPH_ERROR reaches the listener as it is.
        manager.navigation(0, 0, 0, 30, 40, 0);
        // Index 0, because the earlier route was never recorded.
        assertEquals(NavigateState.PLANARGRAPH_ERROR, states.get(0));
        assertNull(collections.get(0));
        // The failed route leaves no floor ids, though the previous one had {1}.
        assertEquals(0, manager.getAllPlanarGraphId().length);

        // A null listener puts back the no-op one.
        manager.setOnNavigateComplete(null);
        manager.navigation(0, 0, 1, 30, 40, 1);
        // The size stays 1: the no-op listener took this OK callback and nothing was recorded.
        assertEquals(1, states.size());
    }
}
