/*
 * Each NavigateManager handle resolves to its own Router, whose legs, floor parts and status
 * persist between calls. Route answers go only to an alloc registered earlier through
 * nSetOnNavigateComplete, and without one they are dropped. Each route, clip or clear rebuilds the
 * collections under new addresses. Dynamic navigation needs nInitParams and then a call with
 * isStart true before it snaps positions, and a start with no route gives ERROR. A turn is classed
 * by its signed angle: going in along +x and out along +y gives 90°, which is TURN_LEFT.
 */
package stubs.nagrand;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.navigate.ConnectedInfo;
import com.obrilio.nagrand.navigate.CoordinateInfo;
import com.obrilio.nagrand.navigate.DynamicNavigateAction;
import com.obrilio.nagrand.navigate.DynamicNavigateParams;
import com.obrilio.nagrand.navigate.DynamicNavigateStatus;
import com.obrilio.nagrand.navigate.DynamicNavigateWrapper;
import com.obrilio.nagrand.navigate.NavigateManager.NavigateState;
import com.obrilio.nagrand.navigate.NavigateMapOperate;
import com.obrilio.nagrand.navigate.StepInfo;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.linearref.LengthIndexedLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-ins for the natives of com.obrilio.nagrand.navigate (the "nagrand" engine's routing).
 * The engine draws straight legs between the given points, one per floor: the start floor's leg
 * runs from the start through the transit points to the destination's x/y, where the floor
 * changes, so a second floor's leg starts and ends there. A leg is a feature (a Node with its
 * LineString and "planar_graph"); the route's collection and each floor's part are Nodes listing
 * them. Every answer (lengths, nearest points, clips, steps, simulation points, dynamic
 * navigation) is computed from the legs with JTS. Results reach Java through the registered
 * NavigateEventAlloc, at once, with a NavigateState code and a collection address.
 */
public class NavigateShadows {

    /** One floor's straight leg of the route. */
    static class Leg {
        final long floor;
        final LineString line;
        final long feature;

        Leg(long floor, List<Coordinate> points) {
            this.floor = floor;
            this.line = GeosShadows.FACTORY.createLineString(points.toArray(new Coordinate[0]));
            Node node = new Node();
            node.set("planar_graph", floor);
            node.geometry = Natives.put(line);
            this.feature = Natives.put(node);
        }
    }

    /** The point of the route nearest a given point. */
    static class Snap {
        int leg;
        double index;
        Coordinate point;
        double distance;
    }

    /** The routing engine of one NavigateManager: its route, listener and dynamic navigation. */
    static class Router {
        EventAlloc alloc;
        final List<Leg> legs = new ArrayList<>();
        final Map<Long, Long> transits = new HashMap<>();
        final Map<Long, Long> parts = new LinkedHashMap<>();
        long whole;
        long currentFloor;
        int status = DynamicNavigateStatus.UNINITILIZED;
        // Kept as given: the stand-in never re-plans, so every mode walks the route alike.
        int navigateMode;
        int lineMode;
        float maxOffsetDistance;
        float judgeArriveLength;

        void route(Coordinate from, long fromFloor, Coordinate[] via, long[] viaIds, Coordinate to,
                   long toFloor, long current) {
            legs.clear();
            transits.clear();
            currentFloor = current;
            // Plan ids start from 1: floor 0 (no floor) or below is a floor the engine cannot know.
            if (fromFloor <= 0 || toFloor <= 0) {
                index();
                answer(NavigateState.PLANARGRAPH_ERROR, 0);
                return;
            }
            List<Coordinate> points = new ArrayList<>();
            points.add(new Coordinate(from.x, from.y));
            for (int i = 0; via != null && i < via.length; i++) {
                points.add(new Coordinate(via[i].x, via[i].y));
                if (viaIds != null && i < viaIds.length) {
                    Node transit = new Node();
                    transit.set("id", viaIds[i]);
                    transit.set("planar_graph", fromFloor);
                    transit.geometry = Natives.put(GeosShadows.FACTORY.createPoint(new Coordinate(via[i].x, via[i].y)));
                    transits.put(viaIds[i], Natives.put(transit));
                }
            }
            Coordinate end = new Coordinate(to.x, to.y);
            points.add(end);
            legs.add(new Leg(fromFloor, points));
            if (toFloor != fromFloor) {
                legs.add(new Leg(toFloor, Arrays.asList(end, end)));
            }
            index();
            answer(NavigateState.OK, part(currentFloor));
        }

        /** Lists the legs into the route's collection and one part per floor, in route order. */
        void index() {
            parts.clear();
            Node all = new Node();
            for (Leg leg : legs) {
                all.items.add(leg.feature);
                Long part = parts.get(leg.floor);
                if (part == null) {
                    part = Natives.put(new Node());
                    parts.put(leg.floor, part);
                }
                Natives.<Node>get(part).items.add(leg.feature);
            }
            whole = Natives.put(all);
        }

        /** The whole route for floor 0, else that floor's part (empty when the route misses it). */
        long part(long floor) {
            if (floor == 0) {
                return whole;
            }
            Long part = parts.get(floor);
            return part != null ? part : Natives.put(new Node());
        }

        void answer(NavigateState state, long collection) {
            if (alloc != null) {
                alloc.call(new Object[]{state.getState(), collection});
            }
        }

        double length() {
            double length = 0;
            for (Leg leg : legs) {
                length += leg.line.getLength();
            }
            return length;
        }

        List<Leg> on(long floor) {
            List<Leg> on = new ArrayList<>();
            for (Leg leg : legs) {
                if (leg.floor == floor) {
                    on.add(leg);
                }
            }
            return on;
        }

        Snap snap(double x, double y, List<Leg> candidates) {
            Coordinate p = new Coordinate(x, y);
            Snap best = null;
            for (Leg leg : candidates) {
                LengthIndexedLine line = new LengthIndexedLine(leg.line);
                double index = leg.line.getLength() == 0 ? 0 : line.project(p);
                Coordinate point = line.extractPoint(index);
                if (best == null || point.distance(p) < best.distance) {
                    best = new Snap();
                    best.leg = legs.indexOf(leg);
                    best.index = index;
                    best.point = point;
                    best.distance = point.distance(p);
                }
            }
            return best;
        }

        /** Cuts the walked part off the leg nearest the point: the leg then starts there. */
        void clip(double x, double y, List<Leg> candidates) {
            Snap snap = snap(x, y, candidates);
            if (snap == null) {
                answer(NavigateState.CLIP_NAVIGATE_ERROR, 0);
                return;
            }
            Leg leg = legs.get(snap.leg);
            Geometry rest = new LengthIndexedLine(leg.line).extractLine(snap.index, leg.line.getLength());
            List<Coordinate> points = new ArrayList<>(Arrays.asList(rest.getCoordinates()));
            if (points.size() == 1) {
                points.add(points.get(0));
            }
            legs.set(snap.leg, new Leg(leg.floor, points));
            index();
            answer(NavigateState.CLIP_NAVIGATE_SUCCESS, part(currentFloor));
        }

        /** The segment of the line holding the length index. */
        static int segment(LineString line, double index) {
            Coordinate[] c = line.getCoordinates();
            double at = 0;
            for (int i = 0; i + 2 < c.length; i++) {
                at += c[i].distance(c[i + 1]);
                if (index < at) {
                    return i;
                }
            }
            return Math.max(0, c.length - 2);
        }

        /** What to do at the end of segment i of leg k. */
        int actionAfter(int k, int i) {
            Coordinate[] c = legs.get(k).line.getCoordinates();
            if (i + 2 < c.length) {
                return turn(c[i], c[i + 1], c[i + 2]);
            }
            return k + 1 < legs.size() ? DynamicNavigateAction.ACTION_CONNECT_FACILITY : DynamicNavigateAction.ACTION_ARRIVE;
        }

        static int turn(Coordinate a, Coordinate b, Coordinate c) {
            double x1 = b.x - a.x, y1 = b.y - a.y, x2 = c.x - b.x, y2 = c.y - b.y;
            // Signed angle from the way in to the way out, positive to the left (y points north).
            double angle = Math.toDegrees(Math.atan2(x1 * y2 - y1 * x2, x1 * x2 + y1 * y2));
            boolean left = angle > 0;
            angle = Math.abs(angle);
            if (angle < 15) {
                return DynamicNavigateAction.ACTION_STRAIGHT;
            } else if (angle < 60) {
                return left ? DynamicNavigateAction.ACTION_FRONT_LEFT : DynamicNavigateAction.ACTION_FRONT_RIGHT;
            } else if (angle < 120) {
                return left ? DynamicNavigateAction.ACTION_TURN_LEFT : DynamicNavigateAction.ACTION_TURN_RIGHT;
            } else if (angle < 165) {
                return left ? DynamicNavigateAction.ACTION_BACK_LEFT : DynamicNavigateAction.ACTION_BACK_RIGHT;
            }
            return DynamicNavigateAction.ACTION_TURN_BACK;
        }

        /**
         * Snaps the position to the route's part on its floor (to the whole route, as unusual,
         * when the route misses that floor). The point is off the route when it lies farther than
         * the max offset distance (0: never). Within the arrival length of the end of its segment
         * the action is what comes there (a turn, the floor change, the arrival), else STRAIGHT.
         */
        DynamicNavigateWrapper navigate(Coordinate position, long floor, boolean isStart) {
            if (isStart && status != DynamicNavigateStatus.UNINITILIZED) {
                status = DynamicNavigateStatus.STARTING;
            }
            if (status == DynamicNavigateStatus.STARTING && legs.isEmpty()) {
                status = DynamicNavigateStatus.ERROR;
            }
            if (status != DynamicNavigateStatus.STARTING) {
                return new DynamicNavigateWrapper(status, DynamicNavigateAction.UNDEFINED, new NavigateMapOperate());
            }
            List<Leg> on = on(floor);
            Snap snap = snap(position.x, position.y, on.isEmpty() ? legs : on);
            boolean unusual = on.isEmpty() || (maxOffsetDistance > 0 && snap.distance > maxOffsetDistance);

            LineString line = legs.get(snap.leg).line;
            int i = segment(line, snap.index);
            Coordinate[] c = line.getCoordinates();
            double segmentLength = c[i].distance(c[i + 1]);
            double dx = segmentLength == 0 ? 0 : (c[i + 1].x - c[i].x) / segmentLength;
            double dy = segmentLength == 0 ? 0 : (c[i + 1].y - c[i].y) / segmentLength;
            double toVertex = snap.point.distance(c[i + 1]);
            int action = toVertex <= judgeArriveLength ? actionAfter(snap.leg, i) : DynamicNavigateAction.ACTION_STRAIGHT;
            return new DynamicNavigateWrapper(status, action,
                    new NavigateMapOperate(lineMode, dx, dy, 0, snap.point.x, snap.point.y, 0, unusual));
        }

        StepInfo[] steps(long floor, boolean all) {
            List<StepInfo> steps = new ArrayList<>();
            for (int k = 0; k < legs.size(); k++) {
                Leg leg = legs.get(k);
                if (!all && leg.floor != floor) {
                    continue;
                }
                Coordinate[] c = leg.line.getCoordinates();
                for (int i = 0; i + 1 < c.length; i++) {
                    steps.add(new StepInfo(actionAfter(k, i), leg.floor, c[i].x, c[i].y, c[i].distance(c[i + 1])));
                }
            }
            return steps.toArray(new StepInfo[0]);
        }

        /** A point every length metres along each leg from its start, and the leg's end. */
        CoordinateInfo[] simulation(float length) {
            List<CoordinateInfo> points = new ArrayList<>();
            for (Leg leg : length > 0 ? legs : new ArrayList<Leg>()) {
                LengthIndexedLine line = new LengthIndexedLine(leg.line);
                for (double at = 0; at < leg.line.getLength(); at += length) {
                    Coordinate point = line.extractPoint(at);
                    points.add(new CoordinateInfo(point.x, point.y, leg.floor));
                }
                Coordinate end = leg.line.getCoordinateN(leg.line.getNumPoints() - 1);
                points.add(new CoordinateInfo(end.x, end.y, leg.floor));
            }
            return points.toArray(new CoordinateInfo[0]);
        }

        ConnectedInfo[] connections() {
            List<ConnectedInfo> infos = new ArrayList<>();
            for (int k = 1; k < legs.size(); k++) {
                Leg from = legs.get(k - 1), to = legs.get(k);
                if (from.floor != to.floor) {
                    // The floor changes at a bare point, not at a POI: -1 is the code's "no POI".
                    infos.add(new ConnectedInfo(infos.size(), -1, from.floor,
                            GeosShadows.coordinate(from.line.getCoordinateN(from.line.getNumPoints() - 1)), 0, 0f, null));
                    infos.add(new ConnectedInfo(infos.size(), -1, to.floor,
                            GeosShadows.coordinate(to.line.getCoordinateN(0)), 0, 0f, null));
                }
            }
            return infos.toArray(new ConnectedInfo[0]);
        }
    }

    static List<Coordinate> coordinates(long collection) {
        List<Coordinate> coordinates = new ArrayList<>();
        Node node = Natives.get(collection);
        for (long feature : node == null ? new ArrayList<Long>() : node.items) {
            Geometry geometry = DataShadows.geometry(feature);
            if (geometry != null) {
                coordinates.addAll(Arrays.asList(geometry.getCoordinates()));
            }
        }
        return coordinates;
    }

    static com.obrilio.nagrand.geos.Coordinate coordinate(List<Coordinate> coordinates, int key) {
        return key < 0 || key >= coordinates.size() ? null : GeosShadows.coordinate(coordinates.get(key));
    }

    @Implements(className = "com.obrilio.nagrand.navigate.NavigateManager", isInAndroidSdk = false)
    public static class ShadowNavigateManager {
        static Router router(long handle) {
            return Natives.get(handle);
        }

        /** One local engine answers, whatever url is given. */
        @Implementation
        protected static long new_NavigateManager(String url) {
            return Natives.put(new Router());
        }

        @Implementation
        protected static long upcast(long handle) {
            return handle;
        }

        @Implementation
        protected static void nSetOnNavigateComplete(long handle, EventAlloc alloc) {
            router(handle).alloc = alloc;
        }

        /** Answers SWITCH_NAVIGATE_SUCCESS with that floor's part; nothing without a route. */
        @Implementation
        protected static long nSwitchPlanarGraph(long handle, long id) {
            Router router = router(handle);
            router.currentFloor = id;
            if (router.legs.isEmpty()) {
                return 0;
            }
            long part = router.part(id);
            router.answer(NavigateState.SWITCH_NAVIGATE_SUCCESS, part);
            return part;
        }

        @Implementation
        protected static void nNavigation(long handle, double fromX, double fromY, long fromPlanargraph, double toX,
                                          double toY, long toPlanargraph, long currentFloor) {
            router(handle).route(new Coordinate(fromX, fromY), fromPlanargraph, null, null,
                    new Coordinate(toX, toY), toPlanargraph, currentFloor);
        }

        @Implementation
        protected static void nNavigationByTransit(long handle, com.obrilio.nagrand.geos.Coordinate from,
                                                   long fromPlanargraph, com.obrilio.nagrand.geos.Coordinate to,
                                                   long toPlanargraph, com.obrilio.nagrand.geos.Coordinate[] remoteFeatures,
                                                   long[] remoteIds, long currentFloor) {
            router(handle).route(from, fromPlanargraph, remoteFeatures, remoteIds, to, toPlanargraph, currentFloor);
        }

        @Implementation
        protected static long nGetTransitFeature(long handle, long id) {
            Long feature = router(handle).transits.get(id);
            return feature == null ? 0 : feature;
        }

        @Implementation
        protected static void nClear(long handle) {
            Router router = router(handle);
            router.legs.clear();
            router.transits.clear();
            router.index();
        }

        @Implementation
        protected static int nGetLength(long handle) {
            return (int) Math.round(router(handle).length());
        }

        @Implementation
        protected static int nGetFeatureCollectionLength(long handle, long featureCollection) {
            Node collection = Natives.get(featureCollection);
            double length = 0;
            for (long feature : collection == null ? new ArrayList<Long>() : collection.items) {
                Geometry geometry = DataShadows.geometry(feature);
                length += geometry == null ? 0 : geometry.getLength();
            }
            return (int) Math.round(length);
        }

        @Implementation
        protected static int nGetSize(long handle) {
            return router(handle).legs.size();
        }

        @Implementation
        protected static long[] nGetKeys(long handle) {
            Router router = router(handle);
            long[] keys = new long[router.parts.size()];
            int i = 0;
            for (long floor : router.parts.keySet()) {
                keys[i++] = floor;
            }
            return keys;
        }

        @Implementation
        protected static long nGetFeatureCollectionByKey(long handle, long id) {
            Long part = router(handle).parts.get(id);
            return part == null ? 0 : part;
        }

        @Implementation
        protected static double nGetEachLineLength(long handle, long planarGraph, int index) {
            List<Leg> on = router(handle).on(planarGraph);
            return index < 0 || index >= on.size() ? 0 : on.get(index).line.getLength();
        }

        @Implementation
        protected static double nGetFloorLineLength(long handle, long planarGraph) {
            double length = 0;
            for (Leg leg : router(handle).on(planarGraph)) {
                length += leg.line.getLength();
            }
            return length;
        }

        @Implementation
        protected static double nGetTotalLineLength(long handle) {
            return router(handle).length();
        }

        @Implementation
        protected static ConnectedInfo[] nGetConnectInfo(long handle) {
            return router(handle).connections();
        }

        @Implementation
        protected static int nGetFeatureLength(long handle, long feature) {
            Geometry geometry = DataShadows.geometry(feature);
            return geometry == null ? 0 : (int) Math.round(geometry.getLength());
        }

        /** -1 when there is no route. */
        @Implementation
        protected static double nGetMinDistanceByPoint(long handle, double x, double y, double z) {
            Router router = router(handle);
            Snap snap = router.snap(x, y, router.legs);
            return snap == null ? -1 : snap.distance;
        }

        @Implementation
        protected static void nClipFeatureCollectionByCoordinate(long handle, double x, double y, double z) {
            Router router = router(handle);
            router.clip(x, y, router.legs);
        }

        @Implementation
        protected static void nClipFeatureCollectionByCoordinateByPlanarGraph(long handle, double x, double y,
                                                                              double z, long planarGraphId) {
            Router router = router(handle);
            router.clip(x, y, router.on(planarGraphId));
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetPointOfIntersectioanByPoint(long handle, double x,
                                                                                             double y, double z) {
            Router router = router(handle);
            Snap snap = router.snap(x, y, router.legs);
            return snap == null ? null : GeosShadows.coordinate(snap.point);
        }

        /** One id per leg, in route order: a floor the route comes back to is listed again. */
        @Implementation
        protected static long[] nGetAllPlanarGraphId(long handle) {
            List<Leg> legs = router(handle).legs;
            long[] ids = new long[legs.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = legs.get(i).floor;
            }
            return ids;
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetCoordinateByFeatureCollection(long handle,
                                                                                               long feature, int key) {
            return coordinate(coordinates(feature), key);
        }

        @Implementation
        protected static com.obrilio.nagrand.geos.Coordinate nGetCoordinateByFeature(long handle, long feature, int key) {
            Geometry geometry = DataShadows.geometry(feature);
            return geometry == null ? null : coordinate(Arrays.asList(geometry.getCoordinates()), key);
        }

        @Implementation
        protected static void nResume(long handle) {
            Router router = router(handle);
            if (router.status == DynamicNavigateStatus.PAUSEING) {
                router.status = DynamicNavigateStatus.STARTING;
            }
        }

        @Implementation
        protected static void nPause(long handle) {
            Router router = router(handle);
            if (router.status == DynamicNavigateStatus.STARTING) {
                router.status = DynamicNavigateStatus.PAUSEING;
            }
        }

        @Implementation
        protected static void nStop(long handle) {
            Router router = router(handle);
            if (router.status != DynamicNavigateStatus.UNINITILIZED) {
                router.status = DynamicNavigateStatus.STOP;
            }
        }

        /** The engine copies the values it uses. */
        @Implementation
        protected static void nInitParams(long handle, DynamicNavigateParams params) {
            Router router = router(handle);
            router.navigateMode = params.mDynamicNavigationMode;
            router.lineMode = params.mLineMode;
            router.maxOffsetDistance = params.mMaxOffsetDistance;
            router.judgeArriveLength = params.mJudgeArriveLength;
            if (router.status == DynamicNavigateStatus.UNINITILIZED) {
                router.status = DynamicNavigateStatus.INITILIZED;
            }
        }

        @Implementation
        protected static void nSetNavigateMode(long handle, int mode) {
            router(handle).navigateMode = mode;
        }

        @Implementation
        protected static DynamicNavigateWrapper nDynamicNavigate(long handle, com.obrilio.nagrand.geos.Coordinate position,
                                                                 long floorId, float rotateAngle, boolean isStart) {
            return router(handle).navigate(position, floorId, isStart);
        }

        @Implementation
        protected static StepInfo[] nGetStepInfo(long handle, long id, boolean isAll) {
            return router(handle).steps(id, isAll);
        }

        @Implementation
        protected static CoordinateInfo[] nGetSimulationLocationPoint(long handle, float length) {
            return router(handle).simulation(length);
        }
    }

    /** Registering a class with the engine caches its JNI fields; a Java engine needs nothing. */
    @Implements(className = "com.obrilio.nagrand.navigate.NavigateMapOperate", isInAndroidSdk = false)
    public static class ShadowNavigateMapOperate {
        @Implementation
        protected static void nRegister() {
        }
    }

    @Implements(className = "com.obrilio.nagrand.navigate.DynamicNavigateParams", isInAndroidSdk = false)
    public static class ShadowDynamicNavigateParams {
        @Implementation
        protected static void nRegister() {
        }
    }
}
