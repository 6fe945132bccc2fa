/*
 * Immutable Bluetooth positioning result. x, y and floor are fixed by the constructor and only
 * read afterwards.
 */
package com.obrilio.nagrand.position.ble.utils;

/**
 * 蓝牙定位的结果：地图坐标 x、y 与楼层 id
 */
public class Location {

    private double x;
    private double y;
    private long floor;

    public Location(double x, double y, long floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public long getFloor() {
        return floor;
    }
}
