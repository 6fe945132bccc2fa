/*
 * Spherical Web Mercator on a 6378137 m radius: x is longitude in radians times the radius, and y
 * is the log of tan(45° + lat/2) times the radius, so longitude 180 gives about 20037508 m. The
 * inverse narrows its results to float, which loses precision.
 */
package com.obrilio.nagrand.data;

/**
 * 经纬度（WGS84）与 Web 墨卡托（EPSG:3857，米）之间的换算
 */
public class DataUtil {

    private static final double EARTH_RADIUS = 6378137.0;

    public static double[] lonLat2WebMercator(float lon, float lat) {
        double x = Math.toRadians(lon) * EARTH_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * EARTH_RADIUS;
        return new double[]{x, y};
    }

    public static float[] webMercator2lonLat(double x, double y) {
        double lon = Math.toDegrees(x / EARTH_RADIUS);
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
        return new float[]{(float) lon, (float) lat};
    }
}
