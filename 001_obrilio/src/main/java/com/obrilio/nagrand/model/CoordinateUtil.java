/*
 * Converts coordinates between longitude/latitude and Web Mercator by passing x and y to DataUtil
 * and wrapping the two results in a new CoordinateModel.
 */
package com.obrilio.nagrand.model;

import com.obrilio.nagrand.data.DataUtil;

/**
 * 坐标工具
 */
public final class CoordinateUtil {

    public static CoordinateModel lonLat2WebMercator(CoordinateModel coordinateModel) {
        // The inputs are cast to float before conversion, so any precision beyond float is
        // dropped.
        double[] vals = DataUtil.lonLat2WebMercator((float)coordinateModel.getX(), (float)coordinateModel.getY());
        return new CoordinateModel(vals[0], vals[1]);
    }

    public static CoordinateModel webMercator2LonLat(CoordinateModel coordinateModel) {
        float[] vals = DataUtil.webMercator2lonLat(coordinateModel.getX(), coordinateModel.getY());
        return new CoordinateModel(vals[0], vals[1]);
    }

}
