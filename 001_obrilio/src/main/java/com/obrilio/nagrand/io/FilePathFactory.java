/*
 * Builds storage paths from a Context. Planar graph JSON files go under the app cache directory in
 * a folder per map, and a separate helper gives the database directory.
 */
package com.obrilio.nagrand.io;

import android.content.Context;

import java.io.File;

/**
 * 动态生成文件路径工厂
 *
 */
public final class FilePathFactory {

    private static final String PLANAR_GRAPH_PARENT = "Nagrand";
    private static final String PLANAR_GRAPH_FILE_PREFIX = "PlanarGraph";
    private static final String PLANAR_GRAPH_FILE_SUFFIX = ".json";

    /**
     * 生成PlanarGraph Json文件的路径
     * @param context Context
     * @param mapId 地图ID
     * @param floorId 楼层ID
     * @return path
     */
    public static String makePlanarGraphFilePath(Context context, long mapId, long floorId) {
        // For mapId 7 and floorId 42 this gives <cacheDir>/Nagrand/7/PlanarGraph42.json;
        // DataSourceHelper passes planar graph ids as floorId.
        return getPlanarGraphParent(context) + File.separator + mapId + File.separator + PLANAR_GRAPH_FILE_PREFIX + floorId + PLANAR_GRAPH_FILE_SUFFIX;
    }

    protected static String getPlanarGraphParent(Context context) {
        return context.getCacheDir() + File.separator + PLANAR_GRAPH_PARENT;
    }

    /**
     * The databases folder is taken as the parent of the path Android gives for a database named
     * "temp".
     */
    protected static String getDBParent(Context context) {
        return context.getDatabasePath("temp").getParent();
    }
}
