/*
 * Builds the four CREATE TABLE statements that DBManager runs when a map's database file is first
 * created: one each for maps, buildings, floors and pois. Each static method appends columns named
 * by CacheConstant as [name] TYPE, using INTEGER, TEXT or REAL, with id as INTEGER PRIMARY KEY,
 * and returns the finished string. The methods share no state, and IF NOT EXISTS makes each
 * statement harmless against a file that already has the table.
 */
package com.obrilio.nagrand.io.cache.dao;

import com.obrilio.nagrand.io.cache.CacheConstant;

public class SqlFactory {

/**
 * Produces the 24 columns of the maps table. The text begins "CREATE TABLE IF NOT EXISTS [maps]
 * ([id] INTEGER PRIMARY KEY, [mapKey] TEXT, " and ends "[planarGraphFilePath] TEXT)".
 */
public static String createMapTableSql(){
    StringBuilder sql = new StringBuilder("");
    // Square brackets quote each identifier for SQLite, so names such as opening_time are taken
    // exactly as written. Every column but the last ends with ", ". A column added at the end
    // therefore needs that separator appended to the one before it. Because of IF NOT EXISTS, a
    // new column never reaches a file whose table already exists.
    sql.append("CREATE TABLE IF NOT EXISTS [").append(CacheConstant.MAP_TABLE_NAME).append("] ").append("(")
            .append("[").append(CacheConstant.FIELD_ID).append("] INTEGER PRIMARY KEY, ")
            .append("[").append(CacheConstant.FIELD_MAP_KEY).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_POI).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_DISPLAY).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_PHONE).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_ADDRESS).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_NAME).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_REGION_COUNTRY).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_REGION_CODE).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_REGION_NAME).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_LOGO).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_MULTI_BUILDING).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_OPENING_TIME).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_ZIP_CODE).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_PARKING_SPACE).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_CATEGORY_ID).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_CATEGORY_NAME1).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_CATEGORY_NAME2).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_CATEGORY_NAME3).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_CATEGORY_NAME4).append("] TEXT, ")
            .append("[").append(CacheConstant.FIELD_COORDINATE_X).append("] REAL, ")
            .append("[").append(CacheConstant.FIELD_COORDINATE_Y).append("] REAL, ")
            .append("[").append(CacheConstant.FIELD_PLANAR_GRAPH_ID).append("] INTEGER, ")
            .append("[").append(CacheConstant.FIELD_FILE_PATH).append("] TEXT")
            .append(")");
    // The result is plain SQL with no bound parameters, since every name comes from a fixed
    // constant.
    return sql.toString();
}
    /**
     * Produces the 23 columns of the buildings table. Unlike maps, it stores the postal code under
     * zip and adds mapId, type, detailType, mDefault, altitude, common_area and parking. It has no
     * mapKey, poi, coordinate or planar graph columns.
     */
    public static String createBuildTableSql(){
        StringBuilder sql = new StringBuilder("");
        sql.append("CREATE TABLE IF NOT EXISTS [").append(CacheConstant.BUILDING_TABLE_NAME).append("] ").append("(")
                .append("[").append(CacheConstant.FIELD_ID).append("] INTEGER PRIMARY KEY, ")
                .append("[").append(CacheConstant.FIELD_ADDRESS).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_REGION_COUNTRY).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_REGION_CODE).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_REGION_NAME).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_ZIP).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_TYPE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DETAIL_TYPE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DEFAULT).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_ALTITUDE).append("] REAL, ")
                .append("[").append(CacheConstant.FIELD_NAME).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DISPLAY).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_LOGO).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_COMMON_AREA).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_PHONE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_PARKING).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_OPENING_TIME).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_MAP_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME1).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME2).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME3).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME4).append("] TEXT")
                .append(")");
        return sql.toString();
    }
    /**
     * Produces the 15 columns of the floors table: parent, mapId, planarGraphId,
     * planarGraphFilePath and both coordinates, plus the shared descriptive columns. It has no
     * logo or category columns.
     */
    public static String createFloorTableSql(){
        StringBuilder sql = new StringBuilder("");
        // The closing ")" must follow the last column, here coordinateY, which carries no trailing
        // separator.
        sql.append("CREATE TABLE IF NOT EXISTS [").append(CacheConstant.FLOOR_TABLE_NAME).append("] ").append("(")
                .append("[").append(CacheConstant.FIELD_ID).append("] INTEGER PRIMARY KEY, ")
                .append("[").append(CacheConstant.FIELD_PARENT).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_ADDRESS).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_TYPE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DETAIL_TYPE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DEFAULT).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_ALTITUDE).append("] REAL, ")
                .append("[").append(CacheConstant.FIELD_NAME).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DISPLAY).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_COMMON_AREA).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_PLANAR_GRAPH_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_FILE_PATH).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_MAP_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_COORDINATE_X).append("] REAL, ")
                .append("[").append(CacheConstant.FIELD_COORDINATE_Y).append("] REAL")
                .append(")");
        return sql.toString();
    }
    /**
     * Produces the 21 columns of the pois table. This is the floors set minus planarGraphFilePath,
     * plus logo, categoryId, the four category names and buildingId, which only this table has.
     */
    public static String createPOITableSql(){
        StringBuilder sql = new StringBuilder("");
        // The column order differs between tables; for example, mapId comes before the coordinates
        // here but near the end in buildings. Only the names, not the positions, match across
        // tables.
        sql.append("CREATE TABLE IF NOT EXISTS [").append(CacheConstant.POI_TABLE_NAME).append("] ").append("(")
                .append("[").append(CacheConstant.FIELD_ID).append("] INTEGER PRIMARY KEY, ")
                .append("[").append(CacheConstant.FIELD_PARENT).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_ADDRESS).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_TYPE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DETAIL_TYPE).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DEFAULT).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_ALTITUDE).append("] REAL, ")
                .append("[").append(CacheConstant.FIELD_NAME).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_DISPLAY).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_COMMON_AREA).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_PLANAR_GRAPH_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_MAP_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_COORDINATE_X).append("] REAL, ")
                .append("[").append(CacheConstant.FIELD_COORDINATE_Y).append("] REAL, ")
                .append("[").append(CacheConstant.FIELD_LOGO).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_ID).append("] INTEGER, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME1).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME2).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME3).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_CATEGORY_NAME4).append("] TEXT, ")
                .append("[").append(CacheConstant.FIELD_BUILDING_ID).append("] INTEGER")
                .append(")");
        return sql.toString();
    }

}
