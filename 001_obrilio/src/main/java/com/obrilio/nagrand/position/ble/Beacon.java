/*
 * Read-only view of one beacon ranged by AltBeacon, giving the positioning code its three iBeacon
 * identifiers, its RSSI and its broadcast tx power.
 */
package com.obrilio.nagrand.position.ble;

/**
 * 扫描到的一个 iBeacon：hands on to the org.altbeacon.beacon.Beacon that AltBeacon ranged.
 */
public class Beacon {

    private final org.altbeacon.beacon.Beacon beacon;

    /**
     * Package-private. BeaconManager builds these only after dropping beacons with fewer than
     * three identifiers, which getMajor and getMinor need.
     */
    Beacon(org.altbeacon.beacon.Beacon beacon) {
        this.beacon = beacon;
    }

    public String getProximityUUID() {
        return beacon.getId1().toString();
    }

    public int getMajor() {
        return beacon.getId2().toInt();
    }

    public int getMinor() {
        return beacon.getId3().toInt();
    }

    /**
     * 信号强度 (dBm)
     */
    public int getRssi() {
        return beacon.getRssi();
    }

    /**
     * 1 米处的信号强度 (dBm)，广播里的 tx power
     */
    public int getMeasuredPower() {
        return beacon.getTxPower();
    }
}
