/*
 * Stores one beacon's identifiers, floor and planar position together with a sliding window of
 * RSSI readings kept as strings, where the exact text "null" marks a scan with no reading.
 * add_RSSI fills and shifts the window, and getEffectiveNo, getAveRSSI and getDistance all read
 * that same window, skipping "null" entries. Call setQueueNO with a positive size before feeding
 * samples, because the window size starts at zero here.
 */
package com.obrilio.nagrand.position.ble;

import java.util.ArrayList;

public class BeaconToSetup {
	//此类是建库过程中使用的信标的数据结构，本质是MyBeacon
    String tag;
    int major;
    int minor;
    double px;
    double py;
    long floor;
    /**
     * Reference RSSI that getDistance divides the average by; a ratio of exactly 1.0 is where its
     * two formulas meet.
     */
    int MeasuredPower = -59;
    ArrayList<String> RSSI_chain = new ArrayList<String>();
    double last_distance = 20.;
    int effectNumber = 0;
    /**
     * Window size used by add_RSSI; starts at zero in this class.
     */
    int QueueNO = 0;

    public BeaconToSetup(String tag, int major, int minor, long floor, double px, double py) {
        this.tag = tag;
        this.major = major;
        this.minor = minor;
        this.px = px;
        this.py = py;
        this.floor = floor;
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

    public String getTag() {
        return tag;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public double getPX() {
        return px;
    }

    public double getPY() {
        return py;
    }

    public long getFloor() {
        return floor;
    }


    /**
     * Appends until the window holds QueueNO entries, then shifts every entry one slot toward the
     * front and writes the new reading last, dropping the oldest; with QueueNO 3 and [a, b, c],
     * adding d gives [b, c, d].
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
     * Returns the field itself, so a caller that edits the list edits the window.
     */
    public ArrayList<String> getRSSI_chain() {
        return RSSI_chain;
    }

    public void clear_RSSI() {
        this.RSSI_chain.clear();
    }

    public int getEffectiveNo() {
        int effectNo = 0;
        for (int i = 0; i < this.RSSI_chain.size(); i++) {
            if (!this.RSSI_chain.get(i).equals("null")) {
                effectNo += 1;
            }
        }
        return effectNo;
    }

    public double getAveRSSI() { //计算队列中有效（非"null"）RSSI值的平均值
        int size = this.RSSI_chain.size();
        double ave_rssi = 0.;
        int effectNo = 0;
        for (int i = 0; i < size; i++) {
            // Any entry other than "null" must be integer text, or Integer.parseInt throws
            // NumberFormatException.
            if (!this.RSSI_chain.get(i).equals("null")) {
                ave_rssi += Integer.parseInt(this.RSSI_chain.get(i));
                effectNo += 1;
            }
        }
        // An empty or all-"null" window returns 0.0, the same value a real zero average would
        // give.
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
        // Adds (|avg|³ mod 10)/150 to 0.96, so Correction lies in [0.96, about 1.027); for an
        // average of -65, 274625 mod 10 is 5 and Correction is 0.96 + 5/150 ≈ 0.9933.
        double Correction=0.96+(Math.pow(Math.abs(ave_rssi), 3.0) % 10)/150.;
        double ratio_db = ave_rssi / MeasuredPower;
        // With MeasuredPower -59 and an average of -65 the ratio is about 1.1017, so the else
        // branch gives 0.103 + 0.89978 × 2.391 × 0.9933 ≈ 2.24; an average of -50 gives ratio
        // 0.8475, Correction 0.96 and 0.8475^9.98 × 0.96 ≈ 0.184.
        if (ratio_db <= 1.0)
            return Math.pow(ratio_db, 9.98) * Correction;
        else
            return (0.103 + (0.89978) * Math.pow((ave_rssi / MeasuredPower), 9.0) * Correction);
    }

}
