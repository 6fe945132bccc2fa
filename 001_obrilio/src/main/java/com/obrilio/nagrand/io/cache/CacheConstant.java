/*
 * Holds the table and column names for the map cache. SqlFactory builds every CREATE TABLE
 * statement from these strings, so a changed value renames the column only in database files
 * created after the change, because an existing table is left as it is.
 */
package com.obrilio.nagrand.io.cache;

public  class CacheConstant {

	/**
	 * One table per kind of model. DBManager creates all four in each map's database file.
	 */
	final static public String MAP_TABLE_NAME = "maps";
    final static public String BUILDING_TABLE_NAME = "buildings";
    final static public String FLOOR_TABLE_NAME = "floors";
    final static public String POI_TABLE_NAME = "pois";

    /**
     * Several of these names are shared by more than one table. For example, name and display
     * appear in maps, buildings, floors and pois.
     */
    final static public String FIELD_ID = "id";
    final static public String FIELD_MAP_KEY = "mapKey";
    final static public String FIELD_POI = "poi";
    final static public String FIELD_DISPLAY = "display";
    final static public String FIELD_PHONE = "phone";
    final static public String FIELD_ADDRESS = "address";
    final static public String FIELD_NAME = "name";
    final static public String FIELD_REGION_COUNTRY = "regionCountry";
    final static public String FIELD_REGION_CODE = "regionCode";
    final static public String FIELD_REGION_NAME = "regionName";
    final static public String FIELD_LOGO = "logo";

    final static public String FIELD_CATEGORY_ID = "categoryId";
    final static public String FIELD_CATEGORY_NAME1 = "categoryName1";
    final static public String FIELD_CATEGORY_NAME2 = "categoryName2";
    final static public String FIELD_CATEGORY_NAME3 = "categoryName3";
    final static public String FIELD_CATEGORY_NAME4 = "categoryName4";

    final static public String FIELD_MULTI_BUILDING = "multiBuilding";
    final static public String FIELD_COORDINATE_X = "coordinateX";
    final static public String FIELD_COORDINATE_Y = "coordinateY";
    /**
     * The string values, not the constant names, become the column names, and these three use
     * underscores.
     */
    final static public String FIELD_OPENING_TIME = "opening_time";
    final static public String FIELD_PARKING_SPACE = "parking_space";
    final static public String FIELD_ZIP_CODE = "zip_code";

    /**
     * Buildings store the postal code under zip, while maps use zip_code.
     */
    final static public String FIELD_ZIP = "zip";
    final static public String FIELD_TYPE = "type";
    final static public String FIELD_DETAIL_TYPE = "detailType";
    /**
     * The stored column name is mDefault.
     */
    final static public String FIELD_DEFAULT = "mDefault";
    final static public String FIELD_ALTITUDE = "altitude";
    final static public String FIELD_COMMON_AREA = "common_area";
    final static public String FIELD_PARKING = "parking";
    final static public String FIELD_MAP_ID = "mapId";
    final static public String FIELD_PARENT = "parent";
    final static public String FIELD_PLANAR_GRAPH_ID = "planarGraphId";
    /**
     * The value is planarGraphFilePath. Only the maps and floors tables have this column.
     */
    final static public String FIELD_FILE_PATH = "planarGraphFilePath";

    /**
     * Only the pois table has this column.
     */
    final static public String FIELD_BUILDING_ID = "buildingId";
}
