/*
 * Each source's state lives in the Natives table, so every request first turns ptr back into its
 * DataSourceState. POI, children and plan lookups only search maps that an earlier map request
 * stored, so they answer NOT_FOUND before any map has loaded. Each map request runs on its own new
 * thread, and these threads share the concurrent maps and ETags. Every answer, including those
 * computed on the calling thread, is posted through a Handler to the main looper rather than
 * delivered inside the call.
 */
package stubs.nagrand;

import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.io.IOUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the engine's map data source (com.obrilio.nagrand.data.DataSource). A map request
 * fetches {url}/map/{id}/file from the map server, revalidating a map it has already fetched with
 * its ETag (a 304 answers CACHE); the other requests are answered from the maps it has fetched: a
 * POI by id, the children of a POI (a building's floors), a floor's plan by id. Models are Nodes
 * made from the same JSON, so Param reads their keys. An unknown id answers NOT_FOUND, an HTTP
 * error NOT_FOUND or REQUEST_ERROR, an unreachable server REQUEST_ERROR. Answers reach the
 * EventAlloc on the main thread, as an app's views expect.
 */
public class DataSourceShadows {

    static final int OK = 0, CACHE = 1, REQUEST_ERROR = 2, NOT_FOUND = 4, UNKNOWN_ERROR = 5;

    public static class DataSourceState {
        String url;
        final Map<Long, JSONObject> maps = new ConcurrentHashMap<>();
        final Map<Long, String> etags = new ConcurrentHashMap<>();
    }

    static void answer(final EventAlloc event, final int state, final long address) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                event.call(new Object[]{state, address});
            }
        });
    }

    static JSONObject find(DataSourceState source, String array, long id) {
        for (JSONObject map : source.maps.values()) {
            JSONArray items = map.optJSONArray(array);
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null && item.optLong("id") == id) {
                    return item;
                }
            }
        }
        return null;
    }

    @Implements(className = "com.obrilio.nagrand.data.DataSource", isInAndroidSdk = false)
    public static class ShadowDataSource {
        @Implementation
        protected static long upcast(long ptr) {
            return ptr;
        }

        @Implementation
        protected static long new_DataSource(String url) {
            DataSourceState source = new DataSourceState();
            source.url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
            return Natives.put(source);
        }

        @Implementation
        protected static void nRequestMap(long ptr, final long id, final EventAlloc event) {
            final DataSourceState source = Natives.get(ptr);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(
                                source.url + "/map/" + id + "/file").openConnection();
                        String etag = source.etags.get(id);
                        if (etag != null) {
                            connection.setRequestProperty("If-None-Match", etag);
                        }
                        int code = connection.getResponseCode();
                        if (code == HttpURLConnection.HTTP_NOT_MODIFIED && source.maps.containsKey(id)) {
                            answer(event, CACHE, Natives.put(Node.fromJson(source.maps.get(id).getJSONObject("map"))));
                        } else if (code == HttpURLConnection.HTTP_OK) {
                            JSONObject file = new JSONObject(IOUtil.readFromStream(connection.getInputStream()));
                            source.maps.put(id, file);
                            if (connection.getHeaderField("ETag") != null) {
                                source.etags.put(id, connection.getHeaderField("ETag"));
                            }
                            answer(event, OK, Natives.put(Node.fromJson(file.getJSONObject("map"))));
                        } else {
                            answer(event, code == HttpURLConnection.HTTP_NOT_FOUND ? NOT_FOUND : REQUEST_ERROR, 0);
                        }
                    } catch (IOException e) {
                        answer(event, REQUEST_ERROR, 0);
                    } catch (Exception e) {
                        answer(event, UNKNOWN_ERROR, 0);
                    }
                }
            }).start();
        }

        @Implementation
        protected static void nRequestPOI(long ptr, long id, EventAlloc event) {
            JSONObject poi = find(Natives.<DataSourceState>get(ptr), "pois", id);
            answer(event, poi == null ? NOT_FOUND : OK, poi == null ? 0 : Natives.put(Node.fromJson(poi)));
        }

        @Implementation
        protected static void nRequestPOIChildren(long ptr, long id, EventAlloc event) {
            DataSourceState source = Natives.get(ptr);
            if (find(source, "pois", id) == null) {
                answer(event, NOT_FOUND, 0);
                return;
            }
            Node children = new Node();
            children.type = Node.ARRAY;
            for (JSONObject map : source.maps.values()) {
                JSONArray pois = map.optJSONArray("pois");
                for (int i = 0; pois != null && i < pois.length(); i++) {
                    JSONObject poi = pois.optJSONObject(i);
                    if (poi != null && poi.optLong("parent", -1) == id) {
                        children.items.add(Natives.put(Node.fromJson(poi)));
                    }
                }
            }
            answer(event, OK, Natives.put(children));
        }

        @Implementation
        protected static void nRequestPlanarGraph(long ptr, long id, EventAlloc event) {
            JSONObject plan = find(Natives.<DataSourceState>get(ptr), "planarGraphs", id);
            try {
                answer(event, plan == null ? NOT_FOUND : OK, plan == null ? 0 : Natives.put(Plans.plan(plan)));
            } catch (Exception e) {
                answer(event, UNKNOWN_ERROR, 0);
            }
        }
    }
}
