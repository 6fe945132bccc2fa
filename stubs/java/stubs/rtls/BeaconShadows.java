/*
 * Robolectric shadow of rtls_beaconJNI that keeps every point, beacon, location info and algorithm
 * in the Natives handle table, and forwards the value, vector and map calls to Containers. Both
 * upcasts go through Natives.upcast, so a single BeaconState serves BaseBeacon, Beacon and
 * LocationBeacon handles alike. An algorithm learns the site only from
 * LocationAlgorithm_Initialize. Until that is called, no heard beacon matches, and every
 * LocationAlgorithm_Location call returns an empty map.
 */
package stubs.rtls;

import com.obrilio.rtls.beacon.BaseBeacon;
import com.obrilio.rtls.beacon.Beacon;
import com.obrilio.rtls.beacon.LocationBeacon;
import com.obrilio.rtls.beacon.LocationInfo;
import com.obrilio.rtls.beacon.Point;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.nagrand.Natives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the rtls-beacon library (com.obrilio.rtls.beacon.rtls_beaconJNI): points, beacons
 * and location infos kept in the handle table, the shared containers (Containers) and the
 * location algorithm. Initialised with the site's beacons (identity, floor, position), the
 * algorithm turns each ranging pass into a fix: the heard beacons it knows, strong enough
 * (min_rssi) and near enough (max_distance), on the floor of the nearest one, trilaterated by
 * least squares from their distances (or, where a distance is missing, from the RSSI with the
 * measured_power at 1 m). With fewer than three such beacons the result is an empty map.
 */
public class BeaconShadows {

    public static class PointState {
        public double x, y;

        PointState(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }

    /** BaseBeacon, Beacon and LocationBeacon: one object, as the upcast keeps the address. */
    public static class BeaconState {
        public String uuid;
        public int major, minor;
        public long floorId;
        public PointState position = new PointState(0, 0);
        public int rssi;
        public double distance;

        BeaconState(String uuid, int major, int minor) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
        }

        boolean same(BeaconState other) {
            return major == other.major && minor == other.minor
                    && String.valueOf(uuid).equalsIgnoreCase(String.valueOf(other.uuid));
        }
    }

    public static class InfoState {
        public final PointState position;
        public final long positionPtr;
        public double distance;

        InfoState(PointState position, double distance) {
            this.position = position;
            this.positionPtr = Natives.put(position);
            this.distance = distance;
        }
    }

    public static class Algorithm {
        final double measuredPower, minRssi, maxDistance;
        final List<BeaconState> context = new ArrayList<>();

        Algorithm(long config) {
            measuredPower = Containers.number(config, "measured_power", -59);
            minRssi = Containers.number(config, "min_rssi", -100);
            maxDistance = Containers.number(config, "max_distance", Double.MAX_VALUE);
        }

        /** The known site beacon for a heard one, or null. */
        BeaconState known(BeaconState heard) {
            for (BeaconState beacon : context) {
                if (beacon.same(heard)) {
                    return beacon;
                }
            }
            return null;
        }

        double distance(BeaconState heard) {
            if (heard.distance > 0 && !Double.isInfinite(heard.distance)) {
                return heard.distance;
            }
            // log-distance path loss, exponent 2
            return Math.pow(10, (measuredPower - heard.rssi) / 20.0);
        }

        Map<String, Object> locate(List<BeaconState> pass) {
            Map<String, Object> result = new HashMap<>();
            List<BeaconState> sites = new ArrayList<>();
            List<Double> distances = new ArrayList<>();
            int nearest = -1;
            for (BeaconState heard : pass) {
                BeaconState site = known(heard);
                double d = distance(heard);
                if (site == null || heard.rssi < minRssi || d > maxDistance) {
                    continue;
                }
                if (nearest < 0 || d < distances.get(nearest)) {
                    nearest = sites.size();
                }
                sites.add(site);
                distances.add(d);
            }
            if (nearest < 0) {
                return result;
            }
            long floorId = sites.get(nearest).floorId;
            // normal equations of the distance differences to the first beacon, relative to it
            PointState ref = null;
            double r0 = 0, a11 = 0, a12 = 0, a22 = 0, b1 = 0, b2 = 0;
            int count = 0;
            for (int i = 0; i < sites.size(); i++) {
                BeaconState site = sites.get(i);
                if (site.floorId != floorId) {
                    continue;
                }
                count++;
                if (ref == null) {
                    ref = site.position;
                    r0 = distances.get(i);
                    continue;
                }
                double x = site.position.x - ref.x;
                double y = site.position.y - ref.y;
                double d = distances.get(i);
                double b = (r0 * r0 - d * d + x * x + y * y) / 2;
                a11 += x * x;
                a12 += x * y;
                a22 += y * y;
                b1 += x * b;
                b2 += y * b;
            }
            double det = a11 * a22 - a12 * a12;
            if (count < 3 || Math.abs(det) < 1e-9 * (a11 + a22) * (a11 + a22)) {
                return result;
            }
            result.put("x", ref.x + (a22 * b1 - a12 * b2) / det);
            result.put("y", ref.y + (a11 * b2 - a12 * b1) / det);
            result.put("floorId", floorId);
            return result;
        }
    }

    @Implements(className = "com.obrilio.rtls.beacon.rtls_beaconJNI", isInAndroidSdk = false)
    public static class ShadowRtlsBeaconJNI {

        /**
         * Robolectric runs this empty body in place of the shadowed class's own static
         * initializer, so none of that initializer's work happens in this stub.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        private static PointState point(long ptr) {
            PointState point = Natives.get(ptr);
            return point == null ? new PointState(0, 0) : point;
        }

        private static BeaconState beacon(long ptr) {
            return Natives.get(ptr);
        }

        @Implementation
        protected static long new_Point__SWIG_0() {
            return Natives.put(new PointState(0, 0));
        }

        @Implementation
        protected static long new_Point__SWIG_1(double x, double y) {
            return Natives.put(new PointState(x, y));
        }

        @Implementation
        protected static long new_Point__SWIG_2(long jarg1, Point jarg2) {
            PointState other = point(jarg1);
            return Natives.put(new PointState(other.x, other.y));
        }

        @Implementation
        protected static void delete_Point(long jarg1) {
            Natives.delete(jarg1);
        }

        @Implementation
        protected static double Point_X(long jarg1, Point jarg2) {
            return point(jarg1).x;
        }

        @Implementation
        protected static double Point_Y(long jarg1, Point jarg2) {
            return point(jarg1).y;
        }

        @Implementation
        protected static void Point_SetX(long jarg1, Point jarg2, double jarg3) {
            point(jarg1).x = jarg3;
        }

        @Implementation
        protected static void Point_SetY(long jarg1, Point jarg2, double jarg3) {
            point(jarg1).y = jarg3;
        }

        @Implementation
        protected static long new_LocationInfo(long jarg1, Point jarg2, double jarg3) {
            PointState point = point(jarg1);
            return Natives.put(new InfoState(new PointState(point.x, point.y), jarg3));
        }

        @Implementation
        protected static void delete_LocationInfo(long jarg1) {
            InfoState info = Natives.get(jarg1);
            if (info != null) {
                Natives.delete(info.positionPtr);
            }
            Natives.delete(jarg1);
        }

        @Implementation
        protected static void LocationInfo_position_set(long jarg1, LocationInfo jarg2, long jarg3, Point jarg4) {
            InfoState info = Natives.get(jarg1);
            PointState point = point(jarg3);
            info.position.x = point.x;
            info.position.y = point.y;
        }

        @Implementation
        protected static long LocationInfo_position_get(long jarg1, LocationInfo jarg2) {
            InfoState info = Natives.get(jarg1);
            return info == null ? 0 : info.positionPtr;
        }

        @Implementation
        protected static void LocationInfo_distance_set(long jarg1, LocationInfo jarg2, double jarg3) {
            Natives.<InfoState>get(jarg1).distance = jarg3;
        }

        @Implementation
        protected static double LocationInfo_distance_get(long jarg1, LocationInfo jarg2) {
            return Natives.<InfoState>get(jarg1).distance;
        }

        @Implementation
        protected static long new_BaseBeacon(String jarg1, int jarg2, int jarg3) {
            return Natives.put(new BeaconState(jarg1, jarg2, jarg3));
        }

        @Implementation
        protected static void delete_BaseBeacon(long jarg1) {
            Natives.delete(jarg1);
        }

        /** The beacon's key: major and minor, 16 bits each. */
        @Implementation
        protected static long BaseBeacon_Key(long jarg1, BaseBeacon jarg2) {
            BeaconState beacon = beacon(jarg1);
            return ((long) beacon.major << 16) | (beacon.minor & 0xffff);
        }

        @Implementation
        protected static String BaseBeacon_Uuid(long jarg1, BaseBeacon jarg2) {
            return beacon(jarg1).uuid;
        }

        @Implementation
        protected static int BaseBeacon_Major(long jarg1, BaseBeacon jarg2) {
            return beacon(jarg1).major;
        }

        @Implementation
        protected static int BaseBeacon_Minor(long jarg1, BaseBeacon jarg2) {
            return beacon(jarg1).minor;
        }

        @Implementation
        protected static long new_LocationBeacon__SWIG_0(String jarg1, long jarg2, long jarg3, long jarg4, double jarg5) {
            BeaconState beacon = new BeaconState(jarg1, (int) jarg2, (int) jarg3);
            beacon.rssi = (int) jarg4;
            beacon.distance = jarg5;
            return Natives.put(beacon);
        }

        @Implementation
        protected static long new_LocationBeacon__SWIG_1(long jarg1, LocationBeacon jarg2) {
            BeaconState other = beacon(jarg1);
            BeaconState beacon = new BeaconState(other.uuid, other.major, other.minor);
            beacon.rssi = other.rssi;
            beacon.distance = other.distance;
            return Natives.put(beacon);
        }

        @Implementation
        protected static void delete_LocationBeacon(long jarg1) {
            Natives.delete(jarg1);
        }

        @Implementation
        protected static int LocationBeacon_Rssi(long jarg1, LocationBeacon jarg2) {
            return beacon(jarg1).rssi;
        }

        @Implementation
        protected static void LocationBeacon_SetRssi(long jarg1, LocationBeacon jarg2, int jarg3) {
            beacon(jarg1).rssi = jarg3;
        }

        @Implementation
        protected static double LocationBeacon_Distance(long jarg1, LocationBeacon jarg2) {
            return beacon(jarg1).distance;
        }

        @Implementation
        protected static void LocationBeacon_SetDistance(long jarg1, LocationBeacon jarg2, double jarg3) {
            beacon(jarg1).distance = jarg3;
        }

        @Implementation
        protected static long new_Beacon(String jarg1, int jarg2, int jarg3, long jarg4, double jarg5, double jarg6) {
            BeaconState beacon = new BeaconState(jarg1, jarg2, jarg3);
            beacon.floorId = jarg4;
            beacon.position = new PointState(jarg5, jarg6);
            return Natives.put(beacon);
        }

        @Implementation
        protected static void delete_Beacon(long jarg1) {
            Natives.delete(jarg1);
        }

        @Implementation
        protected static long Beacon_FloorId(long jarg1, Beacon jarg2) {
            return beacon(jarg1).floorId;
        }

        /** A copy of the position, owned by the caller. */
        @Implementation
        protected static long Beacon_Position(long jarg1, Beacon jarg2) {
            PointState position = beacon(jarg1).position;
            return Natives.put(new PointState(position.x, position.y));
        }

        @Implementation
        protected static long LocationBeacon_SWIGUpcast(long jarg1) {
            return Natives.upcast(jarg1);
        }

        @Implementation
        protected static long Beacon_SWIGUpcast(long jarg1) {
            return Natives.upcast(jarg1);
        }

        @Implementation
        protected static long new_Value_int(int jarg1) {
            return Containers.newValue(jarg1);
        }

        @Implementation
        protected static long new_Value_long(long jarg1) {
            return Containers.newValue(jarg1);
        }

        @Implementation
        protected static long new_Value_float(float jarg1) {
            return Containers.newValue(jarg1);
        }

        @Implementation
        protected static long new_Value_double(double jarg1) {
            return Containers.newValue(jarg1);
        }

        @Implementation
        protected static long new_Value_string(String jarg1) {
            return Containers.newValue(jarg1);
        }

        @Implementation
        protected static long new_Value_boolean(boolean jarg1) {
            return Containers.newValue(jarg1);
        }

        @Implementation
        protected static void delete_Value(long jarg1) {
            Containers.deleteValue(jarg1);
        }

        @Implementation
        protected static int Value_getInt(long jarg1) {
            return (int) Containers.value(jarg1).getLong();
        }

        @Implementation
        protected static long Value_getLong(long jarg1) {
            return Containers.value(jarg1).getLong();
        }

        @Implementation
        protected static double Value_getDouble(long jarg1) {
            return Containers.value(jarg1).getDouble();
        }

        @Implementation
        protected static float Value_getFloat(long jarg1) {
            return (float) Containers.value(jarg1).getDouble();
        }

        @Implementation
        protected static String Value_getString(long jarg1) {
            return Containers.value(jarg1).getString();
        }

        @Implementation
        protected static boolean Value_getBoolean(long jarg1) {
            return Containers.value(jarg1).getBoolean();
        }

        @Implementation
        protected static long new_Vector(int jarg1) {
            return Containers.newVector(jarg1);
        }

        @Implementation
        protected static void delete_Vector(long jarg1, int jarg2) {
            Containers.deleteVector(jarg1);
        }

        @Implementation
        protected static long Vector_get(long jarg1, int jarg2, int jarg3) {
            return Containers.vectorGet(jarg1, jarg2);
        }

        @Implementation
        protected static void Vector_add(long jarg1, long jarg2, int jarg3) {
            Containers.vectorAdd(jarg1, jarg2);
        }

        @Implementation
        protected static int Vector_getSize(long jarg1, int jarg2) {
            return Containers.vectorSize(jarg1);
        }

        @Implementation
        protected static void Vector_clear(long jarg1, int jarg2) {
            Containers.vectorClear(jarg1);
        }

        @Implementation
        protected static long new_StringValueMap() {
            return Containers.newMap();
        }

        @Implementation
        protected static void delete_StringValueMap(long jarg1) {
            Containers.deleteMap(jarg1);
        }

        @Implementation
        protected static void StringValueMap_add(long jarg1, String jarg2, long jarg3) {
            Containers.mapAdd(jarg1, jarg2, jarg3);
        }

        @Implementation
        protected static long StringValueMap_get(long jarg1, String jarg2) {
            return Containers.mapGet(jarg1, jarg2);
        }

        @Implementation
        protected static long new_LocationAlgorithm(long jarg1) {
            return Natives.put(new Algorithm(jarg1));
        }

        @Implementation
        protected static void delete_LocationAlgorithm(long jarg1) {
            Natives.delete(jarg1);
        }

        /** Takes a copy of the site's beacons; the vector may be cleared afterwards. */
        @Implementation
        protected static void LocationAlgorithm_Initialize(long jarg1, long jarg2) {
            Algorithm algorithm = Natives.get(jarg1);
            algorithm.context.clear();
            for (BeaconState beacon : Containers.<BeaconState>elements(jarg2)) {
                BeaconState copy = new BeaconState(beacon.uuid, beacon.major, beacon.minor);
                copy.floorId = beacon.floorId;
                copy.position = new PointState(beacon.position.x, beacon.position.y);
                algorithm.context.add(copy);
            }
        }

        /** A new map, owned by the caller: x, y and floorId, or nothing without a fix. */
        @Implementation
        protected static long LocationAlgorithm_Location(long jarg1, long jarg2) {
            Algorithm algorithm = Natives.get(jarg1);
            return Containers.newMap(algorithm.locate(Containers.<BeaconState>elements(jarg2)));
        }

        /** The fix rests on the ranging pass alone: the inertial samples are taken and not used. */
        @Implementation
        protected static void LocationAlgorithm_PushSignalPairbyO(long jarg1, long jarg2) {
        }

        @Implementation
        protected static void LocationAlgorithm_PushSignalPairbyAV(long jarg1, long jarg2) {
        }

        @Implementation
        protected static long new_AccelerationSignalPair(double jarg1, double jarg2, double jarg3, long jarg4) {
            return Containers.newAcceleration(jarg1, jarg2, jarg3, jarg4);
        }

        @Implementation
        protected static void delete_AccelerationSignalPair(long jarg1) {
            Containers.delete(jarg1);
        }

        @Implementation
        protected static long new_OrientationSignalPair(double jarg1, double jarg2, double jarg3, long jarg4) {
            return Containers.newOrientation(jarg1, jarg2, jarg3, jarg4);
        }

        @Implementation
        protected static void delete_OrientationSignalPair(long jarg1) {
            Containers.delete(jarg1);
        }
    }
}
