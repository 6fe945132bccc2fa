/*
 * Represents a deployed beacon with its identifiers, map, scene and floor ids and a 3D position,
 * and keeps a sliding window of its recent RSSI readings as strings, where "null" stands for a
 * scan that missed the beacon. parseBluTollthVo builds a list of these from a JSON array of beacon
 * records. Readings arrive through add_RSSI, and getEffectiveNo, getAveRSSI and getDistance all
 * scan the same window, ignoring "null" entries, so the distance estimate follows whatever the
 * last QueueNO readings were.
 */
package com.obrilio.nagrand.position.ble;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBeacon {

    String UUID;
    int major;
    int minor;
    long floor;
    long mapId;
    long beaconId;
    long sceneId;
    Point3D position;
    /**
     * Reference RSSI for getDistance; the average divided by it selects the formula branch.
     */
    int MeasuredPower = -59;
    ArrayList<String> RSSI_chain = new ArrayList<String>();
    double last_distance = 20.;
    int effectNumber = 0;
    /**
     * With the default of 10, after twelve readings the window holds readings three through
     * twelve.
     */
    int QueueNO = 10;//保留的RSSI样本个数上限

    /**
     * Leaves mapId, beaconId and sceneId at zero until their setters are called.
     */
    public MyBeacon(String UUID, int major, int minor, long floor, Point3D p) {
        this.UUID = UUID;
        this.major = major;
        this.minor = minor;
        this.position = p;
        this.floor = floor;
    }


    public MyBeacon(String uuid, int major, int minor, long floor, long mapId, long beaconId, long sceneId, Point3D position) {
        this.position = position;
        this.UUID = uuid;
        this.major = major;
        this.minor = minor;
        this.floor = floor;
        this.mapId = mapId;
        this.beaconId = beaconId;
        this.sceneId = sceneId;
    }

    public void setQueueNO(int queueNO) {
        this.QueueNO = queueNO;
    }

    public int getMeasuredPower() {
        return MeasuredPower;
    }

    public void setMeasuredPower(int measuredPower) {
        this.MeasuredPower = measuredPower;
    }

    public String getUUID() {
        return UUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Point3D getPosition() {
        return position;
    }

    public long getFloor() {
        return floor;
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public long getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(long beaconId) {
        this.beaconId = beaconId;
    }

    public long getSceneId() {
        return sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Below QueueNO entries it appends; once full it moves each entry down one index and
     * overwrites the last slot, so the list never grows past QueueNO and keeps arrival order,
     * oldest first.
     */
    public void add_RSSI(String rssi) {
        if (this.RSSI_chain.size() < this.QueueNO) {
            this.RSSI_chain.add(rssi);
        } else {
            for (int i = 0; i < this.QueueNO - 1; i++) {
                this.RSSI_chain.set(i, this.RSSI_chain.get(i + 1));
            }
            this.RSSI_chain.set(this.QueueNO - 1, rssi);
        }
    }

    /**
     * The returned list is the window itself, not a copy made here.
     */
    public ArrayList<String> getRSSI_chain() {
        return RSSI_chain;
    }

    public void clear_RSSI() {
        this.RSSI_chain.clear();
    }

    /**
     * Only the exact text "null" is skipped; any other string, including an empty one, is counted.
     */
    public int getEffectiveNo() {
        int effectNo = 0;
        for (int i = 0; i < this.RSSI_chain.size(); i++) {
            if (!this.RSSI_chain.get(i).equals("null")) {
                effectNo += 1;
            }
        }
        return effectNo;
    }

    /**
     * Returns null, not an empty list, when the array is null or empty, so callers must check for
     * null.
     */
    public static ArrayList<MyBeacon> parseBluTollthVo(JSONArray beacons) throws JSONException {
        ArrayList<MyBeacon> configDatas = null;
        if (beacons == null || beacons.length() == 0) {
            return configDatas;
        }
        configDatas = new ArrayList<>();
        for (int j = 0; j < beacons.length(); j++) {
            // getJSONObject throws JSONException if an element is not an object; the opt* reads
            // below fall back to 0 or an empty string when a key is missing.
            JSONObject beacon = beacons.getJSONObject(j);
            String uuid = beacon.optString("uuid");
            long beaconId = beacon.optLong("beaconId");
            long sceneId = beacon.optLong("sceneId");
            long floorId = beacon.optLong("floorId");
            long mapId = beacon.optLong("mapId");
            int major = beacon.optInt("major");
            int minor = beacon.optInt("minor");
            JSONObject geom = beacon.optJSONObject("geom");
            // Only x and y come from "geom"; the z coordinate is always 0.
            MyBeacon myBeacon = new MyBeacon(uuid, major, minor, floorId, mapId, beaconId, sceneId, new Point3D(geom.optDouble("x"), geom.optDouble("y"), 0.));
            configDatas.add(myBeacon);

        }
        return configDatas;
    }

    public double getAveRSSI() { //计算队列中有效（非"null"）RSSI值的平均值
        int size = this.RSSI_chain.size();
        double ave_rssi = 0.;
        int effectNo = 0;
        for (int i = 0; i < size; i++) {
            // Non-"null" entries must parse as integers, otherwise NumberFormatException is
            // thrown.
            if (!this.RSSI_chain.get(i).equals("null")) {
                ave_rssi += Integer.parseInt(this.RSSI_chain.get(i));
                effectNo += 1;
            }
        }
        // Returns 0.0 for an empty window or one holding only "null" entries.
        if (effectNo != 0) {
            ave_rssi /= effectNo;
        } else {
            return 0.0;
        }
        return ave_rssi;
    }

    public double getDistance() { //根据平均RSSI与参考功率之比估算距离
        int size = this.RSSI_chain.size();
        double ave_rssi = 0.;
        double effectNo = 0.;
        for (int i = 0; i < size; i++) {
            if (!this.RSSI_chain.get(i).equals("null")) {
                ave_rssi += Integer.parseInt(this.RSSI_chain.get(i));
                effectNo += 1.;
            }
        }
        if (size == 0 || effectNo == 0.)
            return 0.0;
        ave_rssi /= effectNo;
        // The cube of |avg| taken modulo 10 and divided by 150 adds 0 to just under 0.067 to the
        // base 0.96.
        double Correction=0.96+(Math.pow(Math.abs(ave_rssi), 3.0) % 10)/150.;
        double ratio_db = ave_rssi / MeasuredPower;
        // An average of -59 gives ratio 1.0, takes this branch, and with 59³ = 205379, Correction
        // = 0.96 + 9/150 = 1.02, so the distance is 1.02; an average of -60 gives ratio 1.0169,
        // Correction 0.96 and 0.103 + 0.89978 × 1.1628 × 0.96 ≈ 1.107 from the else branch.
        if (ratio_db <= 1.0)
            return Math.pow(ratio_db, 9.98) * Correction;
        else
            return (0.103 + (0.89978) * Math.pow((ave_rssi / MeasuredPower), 9.0) * Correction);
    }

}
