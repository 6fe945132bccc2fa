/*
 * Clients and cache folders are plain records in the Natives table, and the cache client is
 * created through the plain client's path. Removal deletes only files directly inside the folder
 * whose last-modified time is below the limit, and nRemoveAll passes Long.MAX_VALUE as that limit.
 */
package stubs.nagrand;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-ins for the natives of the engine's http clients and cache methods in
 * com.obrilio.nagrand.io: a client keeps its root url and cache method, a file cache method its
 * folder, whose files it removes.
 */
public class IoShadows {

    public static class HttpClientState {
        public String root;
        public long cacheMethod;
    }

    public static class FileCacheState {
        public String folder;
    }

    @Implements(className = "com.obrilio.nagrand.io.AsyncHttpClient", isInAndroidSdk = false)
    public static class ShadowAsyncHttpClient {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long nNewByString(String root) {
            HttpClientState client = new HttpClientState();
            client.root = root;
            return Natives.put(client);
        }
    }

    @Implements(className = "com.obrilio.nagrand.io.CacheAsyncHttpClient", isInAndroidSdk = false)
    public static class ShadowCacheAsyncHttpClient {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long nNewByString(String url) {
            return ShadowAsyncHttpClient.nNewByString(url);
        }

        @Implementation
        protected static void nReset(long ptr, long cacheMethodPtr) {
            HttpClientState client = Natives.get(ptr);
            client.cacheMethod = cacheMethodPtr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.io.HttpCacheMethod", isInAndroidSdk = false)
    public static class ShadowHttpCacheMethod {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }
    }

    @Implements(className = "com.obrilio.nagrand.io.FileCacheMethod", isInAndroidSdk = false)
    public static class ShadowFileCacheMethod {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long nNewByString(String folder) {
            FileCacheState cache = new FileCacheState();
            cache.folder = folder;
            return Natives.put(cache);
        }

        @Implementation
        protected static void nRemoveByTime(long ptr, long time) {
            remove(ptr, time);
        }

        @Implementation
        protected static void nRemoveAll(long ptr) {
            remove(ptr, Long.MAX_VALUE);
        }

        static void remove(long ptr, long before) {
            FileCacheState cache = Natives.get(ptr);
            File[] files = cache == null ? null : new File(cache.folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && file.lastModified() < before) {
                    file.delete();
                }
            }
        }
    }
}
