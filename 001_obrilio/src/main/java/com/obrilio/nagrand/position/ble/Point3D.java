/*
 * Plain holder for a beacon's position. The fields are package-private, so classes in this package
 * may change them; others can only read them through the getters.
 */
package com.obrilio.nagrand.position.ble;

/**
 * A beacon's position: x and y in map coordinates, z its height.
 */
public class Point3D {

    double x;
    double y;
    double z;

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
