package stubs.nagrand;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.position.PositioningManager.LocationStatus;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager.DataType;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-ins for the natives of com.obrilio.nagrand.position: a Location (a point and a properties
 * element) and the network positioning client of SinglePositioningManager.
 * <p>
 * The positioning server, which locates a device by its MAC, UUID, IP or tag from the access
 * points' side, is not rebuilt: a caller playing it hands fixes to {@link #locate}. A started
 * manager asks for its device's next fix every poll interval (once, one interval after start, with
 * polling off) and reports it through its locationChanged callback as MOVE, on the main looper;
 * START, STOP and CLOSE are reported the same way, with no locations. Nothing is reported before
 * start, after stop or after close.
 */
public class PositionShadows {

    /** A native Location: the address of its point and of its properties (a keyed Node). */
    public static class LocationState {
        public long point;
        public final long properties = Natives.put(new Node());
    }

    /** Fixes the playing server has for each device id, taken in order, one per poll. */
    static final Map<String, Queue<double[]>> SERVER = new ConcurrentHashMap<>();

    /** The server locates device {@code id} at (x, y) on floor {@code floorId}. */
    public static void locate(String id, double x, double y, long floorId) {
        SERVER.computeIfAbsent(id.toUpperCase(), k -> new ConcurrentLinkedQueue<>())
                .add(new double[]{x, y, floorId});
    }

    static long newLocation(double x, double y, long floorId, long sceneId) {
        LocationState location = new LocationState();
        location.point = Natives.put(GeosShadows.FACTORY.createPoint(new Coordinate(x, y)));
        Node properties = Natives.get(location.properties);
        properties.set("floor_id", floorId);
        if (sceneId != 0) {
            properties.set("scene_id", sceneId);
        }
        return Natives.put(location);
    }

    static void copyProperties(LocationState location, long element) {
        Node from = Natives.get(element);
        Node to = Natives.get(location.properties);
        if (from != null && from != to) {
            to.props.clear();
            to.props.putAll(from.props);
        }
    }

    static void setPoint(LocationState location, long point) {
        if (location.point != 0 && location.point != point) {
            Natives.delete(location.point);
        }
        location.point = point;
    }

    @Implements(className = "com.obrilio.nagrand.position.Location", isInAndroidSdk = false)
    public static class ShadowLocation {
        @Implementation
        protected static long upcast(long cthis) {
            return cthis;
        }

        @Implementation
        protected static long new_LocationByCustom(char cSign) {
            return Natives.put(new LocationState());
        }

        /** The location takes the point and a copy of the element's keys. */
        @Implementation
        protected static void nResetBygGeometryElement(long cThis, long cGeometry, long cDataElement) {
            LocationState location = Natives.get(cThis);
            setPoint(location, cGeometry);
            copyProperties(location, cDataElement);
        }

        /** The element's keys; a feature's geometry gives the point (its centroid). */
        @Implementation
        protected static void nResetByElement(long cThis, long cDataElement) {
            LocationState location = Natives.get(cThis);
            copyProperties(location, cDataElement);
            Geometry geometry = DataShadows.geometry(cDataElement);
            if (geometry != null) {
                setPoint(location, Natives.put(geometry.getCentroid()));
            }
        }

        @Implementation
        protected static long nGetPoint(long cThis) {
            LocationState location = Natives.get(cThis);
            return location == null ? 0 : location.point;
        }

        @Implementation
        protected static long nGetProperties(long cThis) {
            LocationState location = Natives.get(cThis);
            return location == null ? 0 : location.properties;
        }

        /** A location is valid with a point and a floor id. */
        @Implementation
        protected static boolean nCheckLocation(long cThis) {
            LocationState location = Natives.get(cThis);
            return location != null && location.point != 0
                    && Natives.<Node>get(location.properties).child("floor_id") != null;
        }
    }

    /** A network positioning client for one device. */
    public static class PositioningState {
        public int type;
        public String id;
        public String appKey;
        public long sceneId;
        public String url;
        public EventAlloc event;
        public boolean started;
        public boolean closed;
        public boolean poll = true;
        public long interval = 1000;
        public long timeout;
        long oldLocation;
        long newLocation;
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                if (!started || closed) {
                    return;
                }
                Queue<double[]> fixes = SERVER.get(id.toUpperCase());
                double[] fix = fixes == null ? null : fixes.poll();
                if (fix != null) {
                    if (oldLocation != 0) {
                        Natives.drop(oldLocation);
                    }
                    oldLocation = newLocation;
                    newLocation = newLocation(fix[0], fix[1], (long) fix[2], sceneId);
                    call(LocationStatus.MOVE.getState(), oldLocation, newLocation);
                }
                if (poll) {
                    handler.postDelayed(this, interval);
                }
            }
        };

        void call(int status, long oldAddress, long newAddress) {
            if (event != null) {
                event.call(new Object[]{status, oldAddress, newAddress});
            }
        }

        void report(final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    call(status, 0L, 0L);
                }
            });
        }
    }

    static long newClient(int type, String id, String appKey, long sceneId, String url) {
        PositioningState state = new PositioningState();
        state.type = type;
        state.id = id == null ? "" : id;
        state.appKey = appKey;
        state.sceneId = sceneId;
        state.url = url;
        return Natives.put(state);
    }

    @Implements(className = "com.obrilio.nagrand.position.wifi.SinglePositioningManager", isInAndroidSdk = false)
    public static class ShadowSinglePositioningManager {
        @Implementation
        protected static long upcast(long addr) {
            return addr;
        }

        @Implementation
        protected static long nNew(String id, String appKey) {
            return newClient(DataType.MAC.getDataType(), id, appKey, 0, null);
        }

        @Implementation
        protected static long nNewBySceneId(String id, long collectionID) {
            return newClient(DataType.MAC.getDataType(), id, null, collectionID, null);
        }

        @Implementation
        protected static long nNewByurl(String id, String appKey, long collectionID, String url) {
            return newClient(DataType.MAC.getDataType(), id, appKey, collectionID, url);
        }

        @Implementation
        protected static long nNewByDataType(int type, String id, String appKey, long collectionID, String domain) {
            return newClient(type, id, appKey, collectionID, domain);
        }

        @Implementation
        protected static void nStart(long addr) {
            PositioningState state = Natives.get(addr);
            if (state == null || state.closed || state.started) {
                return;
            }
            state.started = true;
            state.report(LocationStatus.START.getState());
            state.handler.postDelayed(state.pollTask, state.interval);
        }

        @Implementation
        protected static void nStop(long addr) {
            PositioningState state = Natives.get(addr);
            if (state == null || !state.started) {
                return;
            }
            state.started = false;
            state.handler.removeCallbacks(state.pollTask);
            state.report(LocationStatus.STOP.getState());
        }

        @Implementation
        protected static void nClose(long addr) {
            PositioningState state = Natives.get(addr);
            if (state == null || state.closed) {
                return;
            }
            state.started = false;
            state.closed = true;
            state.handler.removeCallbacks(state.pollTask);
            state.report(LocationStatus.CLOSE.getState());
        }

        @Implementation
        protected static void locationChanged(long addr, EventAlloc listener) {
            PositioningState state = Natives.get(addr);
            state.event = listener;
        }

        @Implementation
        protected static void nSetPoll(long addr, boolean poll) {
            PositioningState state = Natives.get(addr);
            state.poll = poll;
        }

        @Implementation
        protected static void nSetInterval(long addr, long interval) {
            PositioningState state = Natives.get(addr);
            state.interval = interval;
        }

        @Implementation
        protected static void nSetTimeout(long addr, long time) {
            PositioningState state = Natives.get(addr);
            state.timeout = time;
        }
    }
}
