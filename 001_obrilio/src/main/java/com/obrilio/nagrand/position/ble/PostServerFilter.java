/*
 * Samples incoming locations at most once per interval, turns each one into a JSON coordinate, and
 * uploads them in batches of five by HTTP POST to a fixed URL. filter only decides whether to
 * sample; appending and uploading happen in a Runnable posted to the supplied Handler, so root and
 * its coordinates array are changed on that Handler's thread. isComplete is shared between the two
 * sides: while an upload is in progress filter takes no new samples, and the runnable's finally
 * block sets it back to true after every run.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.position.Filter;
import com.obrilio.nagrand.position.Location;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户调试过程中，定位数据过滤器，用于将定位数据发送到指定服务端
 * location位置过滤器
 */
public class PostServerFilter implements Filter {


    /**
     * Key names used in the root JSON body sent to the server.
     */
    public static final String id_data = "id_data";
    public static final String scene_id = "scene_id";
    public static final String appKey = "appKey";
    public static final String id_type = "id_type";
    public static final String coordinates = "coordinates";
    /**
     * Reads a Long stored under "floor_id" in a location's properties, used by getCoordinate.
     */
    public static final Param<Long> floor_id = new Param<Long>("floor_id", Long.class);


    private URL url;
    private JSONObject root;
    /**
     * Minimum gap in milliseconds between samples; because the check is strictly greater, five
     * samples in one batch span more than 8 s.
     */
    private long interval = 2000l;
    private long timestamp;
    private Handler handler;
    /**
     * Volatile because it is written inside the posted runnable and read in filter, which may run
     * on different threads.
     */
    private volatile boolean isComplete = true;

    /**
     * @param server_url 服务器地址
     * @param context 上下文对象
     * @param appKey 项目的appkey
     */
    public PostServerFilter(String server_url, Context context, String appKey, Handler handler){
        // Either caught exception is printed and construction continues, so every field after the
        // failing statement stays null or zero.
        try {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            url = new URL(server_url);
            root = new JSONObject();
            root.put(id_type, "MAC");
            root.put(id_data,info.getMacAddress());
            root.put(coordinates, new JSONArray());
            root.put(PostServerFilter.appKey,appKey);
            // Starting the clock here means the first sample is taken only after interval has
            // passed since construction.
            timestamp = System.currentTimeMillis();
            this.handler = handler;
        } catch (JSONException e){
            e.printStackTrace();
        } catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean filter(final Location oldLocation, final Location newLocation) {
        long currentTimeStamp = System.currentTimeMillis();
        // When a call is skipped, timestamp is not updated, so the next call tests against the
        // same start time.
        if ((currentTimeStamp - timestamp > interval) && isComplete) {
            // Built on the calling thread, so its timestamp is the sampling time rather than the
            // upload time.
            final JSONObject coordinate  = getCoordinate(newLocation);
            timestamp = currentTimeStamp;
            handler.post(new Runnable(){
                @Override
                public void run() {
                    try{
                        JSONArray coordinatesArray = root.optJSONArray(coordinates);
                        coordinatesArray.put(coordinate);
                        // An upload starts only once five coordinates have gathered; earlier runs
                        // just append.
                        if (coordinatesArray.length() >= 5 && isComplete) {
                            isComplete = false;
                            Log.w("tag", coordinatesArray.toString());
                            // The body is serialized before the array is replaced, so this batch
                            // goes out while later samples start filling a fresh array.
                            byte[] bytes = root.toString().getBytes();
                            root.remove(coordinates);
                            root.put(coordinates, new JSONArray());
                            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.setRequestMethod("POST");
                            urlConnection.setRequestProperty("Accept", "application/json");
                            urlConnection.setRequestProperty("Content-Type", "application/json");
                            urlConnection.setRequestProperty("connection", "Keep-Alive");
                            urlConnection.setDoOutput(true);
                            urlConnection.setConnectTimeout(3000);
                            urlConnection.setConnectTimeout(5000);
                            DataOutputStream ds = new DataOutputStream(urlConnection.getOutputStream());
                            ds.write(bytes);
                            ds.flush();
                            ds.close();
                            // Asking for the response is what sends the request.
                            urlConnection.getResponseCode();
                            urlConnection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e){
                        e.printStackTrace();
                    } finally{
                        // Runs after every execution, including ones that only appended and ones
                        // whose send threw; a batch already swapped out of root is not sent again.
                        isComplete = true;
                    }
                }
            });
        }
        // Returns false in every case, whether or not a sample was taken.
        return false;
    }

    /**
     * Produces {"floor_id": id, "coordinate": [x, y], "timestamp": now}; on JSONException the
     * trace is printed and the partly filled object is still returned.
     */
    private JSONObject getCoordinate(Location location){
        JSONObject coordinate = new JSONObject();
        try {
            Long floorid = floor_id.get(location.getProperties());
            Coordinate point = location.getPoint().getCoordinate();
            coordinate.put("floor_id", floorid.longValue());
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0,point.getX());
            jsonArray.put(1,point.getY());
            coordinate.put("coordinate",jsonArray);
            coordinate.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e){
            e.printStackTrace();
        }
        return coordinate;
    }
}
