/*
 * A circle for three-point positioning: a centre and a radius. The two-argument constructor gives
 * radius 0. The centre can be moved through the setters, but the radius stays fixed.
 */
package com.obrilio.nagrand.position.ble.utils.triPointsLocation;

/**
 * 位置点：信标的坐标，distance 为到信标的距离（即圆的半径）
 */
public class LocationPoint {

    private double x;
    private double y;
    private double distance;

    public LocationPoint(double x, double y) {
        this(x, y, 0);
    }

    public LocationPoint(double x, double y, double distance) {
        this.x = x;
        this.y = y;
        this.distance = distance;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getDistance() {
        return distance;
    }
}
