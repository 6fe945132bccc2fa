/*
 * Robolectric shadow of pdr_JNI that keeps each client as a Walker in the Natives handle table, so
 * every cPtr the wrapper classes pass is a key into that table, while signal pairs, vectors,
 * values and maps are created and read through Containers. A pushed orientation only sets the
 * heading, and a pushed acceleration vector moves the Walker along whatever heading is set at that
 * moment. Orientation therefore has to be pushed before the accelerations it is meant to steer.
 */
package stubs.pdr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.nagrand.Natives;
import stubs.rtls.Containers;
import stubs.rtls.Containers.Acceleration;
import stubs.rtls.Containers.Orientation;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the nagrand-pdr library (com.obrilio.nagrand.rtls.pdr.pdr_JNI): the shared
 * containers (stubs.rtls.Containers) and the dead-reckoning client. The client starts at the
 * point it is initialised with (or, failing that, at the first location handed to
 * ThirdPartyLocate), counts steps in the pushed accelerations (a peak of the magnitude above
 * PEAK after a dip below VALLEY) and moves STEP_LENGTH metres per step along the azimuth of the
 * last pushed orientation (degrees clockwise from +y). ThirdPartyLocate answers x and y.
 */
public class PdrShadows {

    static final double PEAK = 10.5, VALLEY = 9.5, STEP_LENGTH = 0.7;

    public static class Walker {
        public double x, y;
        public boolean placed;
        public double azimuth;
        public boolean armed = true;
        public int steps;

        void walk(Acceleration sample) {
            double magnitude = sample.magnitude();
            if (magnitude < VALLEY) {
                armed = true;
            } else if (armed && magnitude > PEAK) {
                armed = false;
                steps++;
                x += STEP_LENGTH * Math.sin(Math.toRadians(azimuth));
                y += STEP_LENGTH * Math.cos(Math.toRadians(azimuth));
            }
        }
    }

    @Implements(className = "com.obrilio.nagrand.rtls.pdr.pdr_JNI", isInAndroidSdk = false)
    public static class ShadowPdrJNI {

        /**
         * Robolectric runs this empty body in place of the shadowed class's own static
         * initializer, so none of that initializer's work happens in this stub.
         */
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long new_Clinet() {
            return Natives.put(new Walker());
        }

        @Implementation
        protected static void delete_Client(long cPtr) {
            Natives.delete(cPtr);
        }

        @Implementation
        protected static void Client_Initialize(long cPtr, double x, double y, long time) {
            Walker walker = Natives.get(cPtr);
            walker.x = x;
            walker.y = y;
            walker.placed = true;
        }

        @Implementation
        protected static void Client_PushSignalPairbyO(long cPtr, long orientationSignalPair) {
            Orientation orientation = Natives.get(orientationSignalPair);
            Natives.<Walker>get(cPtr).azimuth = orientation.azimuth;
        }

        @Implementation
        protected static void Client_PushSignalPairbyAV(long cPtr, long accelerationSignalPairVector) {
            Walker walker = Natives.get(cPtr);
            for (Acceleration sample : Containers.<Acceleration>elements(accelerationSignalPairVector)) {
                walker.walk(sample);
            }
        }

        /** A new map, owned by the caller, with the client's x and y. */
        @Implementation
        protected static long Client_ThirdPartyLocate(long cPtr, long map) {
            Walker walker = Natives.get(cPtr);
            if (!walker.placed) {
                // steps taken so far count from the first location given
                walker.x += Containers.number(map, "x", 0);
                walker.y += Containers.number(map, "y", 0);
                walker.placed = true;
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("x", walker.x);
            result.put("y", walker.y);
            return Containers.newMap(result);
        }

        @Implementation
        protected static long new_AccelerationSignalPair(double x, double y, double z, long time) {
            return Containers.newAcceleration(x, y, z, time);
        }

        @Implementation
        protected static void delete_AccelerationSignalPair(long cPtr) {
            Containers.delete(cPtr);
        }

        @Implementation
        protected static long new_OrientationSignalPair(double azimuth, double pitch, double roll, long time) {
            return Containers.newOrientation(azimuth, pitch, roll, time);
        }

        @Implementation
        protected static void delete_OrientationSignalPair(long cPtr) {
            Containers.delete(cPtr);
        }

        @Implementation
        protected static long new_Vector(int type) {
            return Containers.newVector(type);
        }

        @Implementation
        protected static void delete_Vector(long cPtr, int type) {
            Containers.deleteVector(cPtr);
        }

        @Implementation
        protected static long Vector_get(long cPtr, int index, int type) {
            return Containers.vectorGet(cPtr, index);
        }

        @Implementation
        protected static void Vector_add(long cPtr, long dp, int type) {
            Containers.vectorAdd(cPtr, dp);
        }

        @Implementation
        protected static int Vector_getSize(long cPtr, int type) {
            return Containers.vectorSize(cPtr);
        }

        @Implementation
        protected static void Vector_clear(long cPtr, int type) {
            Containers.vectorClear(cPtr);
        }

        @Implementation
        protected static long new_Value_int(int v) {
            return Containers.newValue(v);
        }

        @Implementation
        protected static long new_Value_long(long v) {
            return Containers.newValue(v);
        }

        @Implementation
        protected static long new_Value_float(float v) {
            return Containers.newValue(v);
        }

        @Implementation
        protected static long new_Value_double(double v) {
            return Containers.newValue(v);
        }

        @Implementation
        protected static long new_Value_string(String v) {
            return Containers.newValue(v);
        }

        @Implementation
        protected static long new_Value_boolean(boolean v) {
            return Containers.newValue(v);
        }

        @Implementation
        protected static void delete_Value(long cPtr) {
            Containers.deleteValue(cPtr);
        }

        @Implementation
        protected static int Value_getInt(long cPtr) {
            return (int) Containers.value(cPtr).getLong();
        }

        @Implementation
        protected static long Value_getLong(long cPtr) {
            return Containers.value(cPtr).getLong();
        }

        @Implementation
        protected static double Value_getDouble(long cPtr) {
            return Containers.value(cPtr).getDouble();
        }

        @Implementation
        protected static float Value_getFloat(long cPtr) {
            return (float) Containers.value(cPtr).getDouble();
        }

        @Implementation
        protected static String Value_getString(long cPtr) {
            return Containers.value(cPtr).getString();
        }

        @Implementation
        protected static boolean Value_getBoolean(long cPtr) {
            return Containers.value(cPtr).getBoolean();
        }

        @Implementation
        protected static long new_StringValueMap() {
            return Containers.newMap();
        }

        @Implementation
        protected static void delete_StringValueMap(long cPtr) {
            Containers.deleteMap(cPtr);
        }

        @Implementation
        protected static void StringValueMap_add(long cPtr, String k, long v) {
            Containers.mapAdd(cPtr, k, v);
        }

        @Implementation
        protected static long StringValueMap_get(long cPtr, String k) {
            return Containers.mapGet(cPtr, k);
        }
    }
}
