package stubs.nagrand;

import com.obrilio.nagrand.core.EventAlloc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

/**
 * Stand-in for the engine's icon provider (com.obrilio.nagrand.data.IconProvider): an icon found
 * in the cache folder answers CACHE with its path; otherwise it is fetched from root + name into
 * the cache folder (OK), or the request fails (NOT_FOUND for an HTTP error, REQUEST_ERROR when the
 * server cannot be reached), with no path.
 */
public class IconShadows {

    static final int OK = 0, CACHE = 1, REQUEST_ERROR = 2, NOT_FOUND = 4;

    public static class IconProviderState {
        String root;
        String cacheFolder;
    }

    @Implements(className = "com.obrilio.nagrand.data.IconProvider", isInAndroidSdk = false)
    public static class ShadowIconProvider {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_IconProvider(String root, String cacheFolder) {
            IconProviderState provider = new IconProviderState();
            provider.root = root;
            provider.cacheFolder = cacheFolder;
            return Natives.put(provider);
        }

        @Implementation
        protected static void nIcon(long ptr, String iconName, EventAlloc event) {
            IconProviderState provider = Natives.get(ptr);
            File file = new File(provider.cacheFolder, iconName);
            if (file.isFile()) {
                event.call(new Object[]{CACHE, file.getAbsolutePath()});
                return;
            }
            int state;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(provider.root + iconName).openConnection();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        Files.copy(in, file.toPath());
                    }
                    event.call(new Object[]{OK, file.getAbsolutePath()});
                    return;
                }
                state = NOT_FOUND;
            } catch (Exception e) {
                state = REQUEST_ERROR;
            }
            event.call(new Object[]{state, null});
        }
    }
}
