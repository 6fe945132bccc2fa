/*
 * Robolectric shadows that answer the native methods of the core Engine, Ref and Value classes in
 * Java: each pointer is a handle from Natives, an Engine handle resolves to an EngineState
 * property store, Ref counts are kept by Natives, and Value handles resolve to typed Nodes. The
 * Value getters give NIL, 0, false or null for a handle that resolves to nothing, while the Engine
 * methods other than nGetProperty and nClearIconCache expect a live handle.
 */
package stubs.nagrand;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-ins for the natives of com.obrilio.nagrand.core (the "nagrand" engine library): the
 * engine's property store and licence check, reference counts and values.
 */
public class CoreShadows {

    /** The engine: a property store. No licence key is accepted here. */
    public static class EngineState {
        public final Map<String, String> properties = new ConcurrentHashMap<>();
        public String licenseRefused;
        public float dpi;
    }

    @Implements(className = "com.obrilio.nagrand.core.Engine", isInAndroidSdk = false)
    public static class ShadowEngine {
        static String rootFolder;

        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long upcast(long addrPtr) {
            return addrPtr;
        }

        @Implementation
        protected static long new_Engine() {
            return Natives.put(new EngineState());
        }

        @Implementation
        protected static void startWithLicense(long addrPtr, String key) {
            EngineState engine = Natives.get(addrPtr);
            // The licence server cannot be reached from here: every key is refused.
            engine.licenseRefused = "licence not verified: key refused";
            Log.w("Engine", engine.licenseRefused);
        }

        @Implementation
        protected static void nAddProperty(long addrPtr, String key, String value) {
            EngineState engine = Natives.get(addrPtr);
            engine.properties.put(key, value);
        }

        @Implementation
        protected static String nGetProperty(long addrPtr, String key) {
            EngineState engine = Natives.get(addrPtr);
            return engine == null ? null : engine.properties.get(key);
        }

        @Implementation
        protected static void shutdown(long addrPtr) {
        }

        @Implementation
        protected static void nSetRootFolder(String path) {
            rootFolder = path;
        }

        @Implementation
        protected static void nDPI(long addrPtr, float dpi) {
            EngineState engine = Natives.get(addrPtr);
            engine.dpi = dpi;
        }

        @Implementation
        protected static void nClearIconCache(long addrPtr) {
            EngineState engine = Natives.get(addrPtr);
            String folder = engine == null ? null : engine.properties.get("cache_icon_folder");
            File[] files = folder == null ? null : new File(folder).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Static, so that they also serve a subclass whose object has a shadow of its own (an instance
     * implementation would be cast to ShadowRef).
     */
    @Implements(className = "com.obrilio.nagrand.core.Ref", isInAndroidSdk = false)
    public static class ShadowRef {
        @Implementation
        protected static void nObtain(long ptrAddress) {
            Natives.obtain(ptrAddress);
        }

        @Implementation
        protected static int nGetCount(long ptrAddress) {
            return Natives.count(ptrAddress);
        }

        @Implementation
        protected static void nDrop(long ptrAddress) {
            Natives.drop(ptrAddress);
        }
    }

    @Implements(className = "com.obrilio.nagrand.core.Value", isInAndroidSdk = false)
    public static class ShadowValue {
        @Implementation
        protected static void delete(long ptrAddress) {
            Natives.delete(ptrAddress);
        }

        @Implementation
        protected static long new_int(int value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_long(long value, boolean isUnsign) {
            Node node = new Node(value);
            node.type = isUnsign ? Node.UINT64 : Node.INT64;
            return Natives.put(node);
        }

        @Implementation
        protected static long new_float(float value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_double(double value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_string(String value) {
            return Node.value(value);
        }

        @Implementation
        protected static long new_boolean(boolean value) {
            return Node.value(value);
        }

        @Implementation
        protected static int nGetType(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node == null ? Node.NIL : node.type;
        }

        @Implementation
        protected static int nGetInt(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node == null ? 0 : (int) node.getLong();
        }

        @Implementation
        protected static long nGetLong(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node == null ? 0 : node.getLong();
        }

        @Implementation
        protected static float nGetFloat(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node == null ? 0 : (float) node.getDouble();
        }

        @Implementation
        protected static double nGetDouble(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node == null ? 0 : node.getDouble();
        }

        @Implementation
        protected static String nGetString(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node == null ? null : node.getString();
        }

        @Implementation
        protected static boolean nGetBoolean(long ptrAddress) {
            Node node = Natives.get(ptrAddress);
            return node != null && node.getBoolean();
        }
    }
}
