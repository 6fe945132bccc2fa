package com.obrilio.nagrand.position.ble.http;

import org.json.JSONArray;

/**
 * beacon 表请求的回调
 */
public interface RequestCallBack2 {

    /**
     * @param errorCode 服务器的 HTTP 状态码，网络或数据出错时为 -1
     */
    void onError(int errorCode);

    /**
     * @param beacons 地图的 beacon 表，MyBeacon.parseBluTollthVo 读取的格式
     */
    void onComplete(JSONArray beacons);
}
