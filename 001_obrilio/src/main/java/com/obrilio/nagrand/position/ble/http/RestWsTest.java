/*
 * Fetches a map's beacon table over HTTP on a new thread named beacon_table. The parsed JSON
 * array, or an error code, is handed back on the main thread. PROTOBUF_URL is a mutable static, so
 * the address used is whatever it holds when get is called.
 */
package com.obrilio.nagrand.position.ble.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obrilio.nagrand.io.IOUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 向定位服务器请求地图的 beacon 表
 */
public class RestWsTest {

    /** beacon 表的地址，由定位管理类的 url 参数设置 */
    public static String PROTOBUF_URL = "http://location.mapvendor.example/beacons";

    /**
     * 在后台线程请求 PROTOBUF_URL?mapId=..&appKey=..，结果在主线程交给 callback。
     *
     * @param context  上下文
     * @param mapId    地图id
     * @param appKey   认证号码
     * @param callback 回调
     */
    public static void get(Context context, final long mapId, final String appKey, final RequestCallBack2 callback) {
        final String base = PROTOBUF_URL;
        // Built here from the main looper, so the callbacks run on the main thread whichever
        // thread called get.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                JSONArray beacons = null;
                try {
                    // Uses & when the base already carries a query: a base ending in ?v=2 with
                    // mapId 7 gives ?v=2&mapId=7&appKey=... Only appKey is encoded; a null appKey
                    // is never passed to URLEncoder.
                    URL url = new URL(base + (base.contains("?") ? "&" : "?") + "mapId=" + mapId
                            + "&appKey=" + URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    code = connection.getResponseCode();
                    // Any status other than 200 leaves beacons null, so onError receives that HTTP
                    // status.
                    if (code == HttpURLConnection.HTTP_OK) {
                        beacons = new JSONArray(IOUtil.readFromStream(connection.getInputStream()));
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    code = -1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    code = -1;
                }
                final int errorCode = code;
                final JSONArray result = beacons;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null array always means success; errorCode is read only on
                        // failure.
                        if (result != null) {
                            callback.onComplete(result);
                        } else {
                            callback.onError(errorCode);
                        }
                    }
                });
            }
        }, "beacon_table").start();
    }
}
