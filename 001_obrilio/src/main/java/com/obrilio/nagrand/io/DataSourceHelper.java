/*
 * Turns a map JSON document into a MapModel tree and writes each planar graph object to its own
 * file under the cache directory. The public json2MapModel writes the planar graph files first,
 * then builds the map, then nests buildings, floors and location POIs by matching ids. Planar
 * graphs are held in one shared list from which each match is removed, so the map claims its graph
 * before any floor can. Models come from the given CacheModelFactory, or from the base classes
 * when it is null.
 */
package com.obrilio.nagrand.io;

import android.content.Context;
import android.text.TextUtils;

import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PlanarGraphModel;
import com.obrilio.nagrand.model.PoiModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地图数据API
 *
 */
class DataSourceHelper {
    private static final String TAG = "DataSourceHelper";

    /**
     * Key names read from the JSON; the three TYPE values are compared with a POI's "type"
     * ignoring case, so "building" and "Building" both count.
     */
    private interface KEY {
        String TYPE_BUILDING = "BUILDING";
        String TYPE_FLOOR = "FLOOR";
        String TYPE_LOCATION = "LOCATION";

        String NODE_MAP = "map";
        String NODE_ID = "id";
        String NODE_POI = "poi";
        String NODE_DISPLAY = "display";
        String NODE_PHONE = "phone";
        String NODE_ADDRESS = "address";
        String NODE_NAME = "name";
        String NODE_REGION = "region";
        String NODE_POIS = "pois";
        String NODE_COUNTRY = "country";
        String NODE_CODE = "code";
        String NODE_LOGO = "logo";
        String NODE_MULTI_BUILDING = "multiBuilding";
        String NODE_OPENING_TIME = "opening_time";
        String NODE_ZIP_CODE = "zip_code";
        String NODE_PARKING_SPACE = "parking_space";

        String NODE_CATEGORY = "category";
        String NODE_NAME1 = "name1";
        String NODE_NAME2 = "name2";
        String NODE_NAME3 = "name3";
        String NODE_NAME4 = "name4";

        String NODE_COORDINATE = "coordinate";

        String NODE_X = "x";
        String NODE_Y = "y";

        String NODE_PLANAR_GRAPHS = "planarGraphs";

        String NODE_TYPE = "type";

        String NODE_DETAIL_TYPE = "detailType";
        String NODE_DEFAULT = "default";
        String NODE_ALTITUDE = "altitude";
        String NODE_COMMON_AREA = "common_area";
        String NODE_PARKING = "parking";
        String NODE_MAP_ID = "mapId";
        String NODE_PARENT = "parent";
        String NODE_PLANAR_GRAPH_ID = "planarGraphId";
        String NODE_POINT = "point";
        String NODE_BUILDING_ID = "buildingId";
    }

    /**
     * json转为 MapModel
     * 同时缓存当前地图信息
     *
     * @param context    Context
     * @param eTag       ETag
     * @param jsonString json
     * @return MapModel
     */
    public static MapModel json2MapModel(Context context, CacheModelFactory factory, String eTag, String jsonString) throws Exception {
        // A null or empty string fails with NullPointerException before any parsing or file
        // writing.
        if (TextUtils.isEmpty(jsonString)) {
            throw new NullPointerException("json is null !!!");
        }

        // MapJson
        JSONObject mapJson = new JSONObject(jsonString);

        // planarGraphs
        JSONArray planarGraphListJsonArr = mapJson.getJSONArray(KEY.NODE_PLANAR_GRAPHS);
        // planarGraphs json缓存到本地
        List<PlanarGraphModel> planarGraphModels = savePlanarGraphByJson(context, planarGraphListJsonArr);

        // Reached only after every planar graph file has been written, so a missing "map" object,
        // which makes getJSONObject throw, still leaves those files on disk; "pois" is required in
        // the same way.
        JSONObject mapJsonObject = mapJson.getJSONObject(KEY.NODE_MAP);

        // pois
        JSONArray poiListJsonArr = mapJson.getJSONArray(KEY.NODE_POIS);

        // MapModel
        MapModel mapModel = json2MapModel(mapJsonObject, planarGraphModels);

        if (mapModel == null) {
            throw new IllegalArgumentException("data format error !!!");
        }

        // By this point the map has already taken its planar graph out of planarGraphModels, so
        // the cascade below can only hand the remaining graphs to floors.
        mapModel.setMapKey(eTag);

        // poi、building、floor 层级关系
        setUpCascadeRelation(mapModel, factory, poiListJsonArr, planarGraphModels);
        return mapModel;
    }

    /**
     * Splits POIs by type. For each building it collects the floors whose parent equals the
     * building id, and for each such floor the LOCATION entries whose planarGraphId equals the
     * floor id. Matched entries are removed from their lists, so each lands under at most one
     * parent. Other types, floors without a matching building, and locations matching neither a
     * floor nor the map are dropped. Example: building id 10, floor {parent:10, id:20} and
     * location {planarGraphId:20} nest as building 10, then floor 20, then that location.
     */
    private static void setUpCascadeRelation(MapModel mapModel, CacheModelFactory factory, JSONArray poiListJsonArr, List<PlanarGraphModel> planarGraphModels) {
        ArrayList<JSONObject> type_floor_poiList = new ArrayList<>();
        ArrayList<JSONObject> type_building_poiList = new ArrayList<>();
        ArrayList<JSONObject> type_poi_poiList = new ArrayList<>();

        // optJSONObject yields null for elements that are not objects, and those are skipped.
        for (int i = 0; i < poiListJsonArr.length(); i++) {
            JSONObject temp = poiListJsonArr.optJSONObject(i);
            if (temp != null) {
                String type = temp.optString(KEY.NODE_TYPE);
                if (KEY.TYPE_BUILDING.equalsIgnoreCase(type)) {
                    type_building_poiList.add(temp);
                } else if (KEY.TYPE_FLOOR.equalsIgnoreCase(type)) {
                    type_floor_poiList.add(temp);
                } else if (KEY.TYPE_LOCATION.equalsIgnoreCase(type)) {
                    type_poi_poiList.add(temp);
                }
            }
        }

        ArrayList<BuildingModel> buildingModelArrayList = new ArrayList<>();
        for (JSONObject tempBuildingJsonObject : type_building_poiList) {
            BuildingModel buildingModel = json2BuildingModel(tempBuildingJsonObject, factory);

            ArrayList<FloorModel> floorModelArrayList = new ArrayList<>();
            for (Iterator<JSONObject> floorIterator = type_floor_poiList.iterator(); floorIterator.hasNext(); ) {
                JSONObject tempFloorJsonObject = floorIterator.next();
                // optLong reads a missing parent as 0, so such a floor can only attach to a
                // building whose id is 0.
                if (tempFloorJsonObject.optLong(KEY.NODE_PARENT) == buildingModel.getId()) {
                    // This also removes the floor's planar graph, looked up by floor id, from the
                    // shared list.
                    FloorModel floorModel = json2FloorModel(tempFloorJsonObject, planarGraphModels, factory);

                    ArrayList<PoiModel> poiModelArrayList = new ArrayList<>();
                    for (Iterator<JSONObject> poiIterator = type_poi_poiList.iterator(); poiIterator.hasNext(); ) {
                        JSONObject tempPoiJsonObject = poiIterator.next();
                        long planarGraphId = tempPoiJsonObject.optLong(KEY.NODE_PLANAR_GRAPH_ID);
                        // Compares with the floor's own id, so planarGraphId 20 matches floor 20
                        // whether or not that floor received a planar graph model.
                        if (planarGraphId == floorModel.getId()) {
                            PoiModel poiModel = json2PoiModel(tempPoiJsonObject, factory);
                            if (poiModel == null) {
                                continue;
                            }
                            poiModelArrayList.add(poiModel);
                            // Removing matched locations keeps them out of later floors and out of
                            // the map-level pass below.
                            poiIterator.remove();
                        }
                    }
                    floorModel.setPoiList(poiModelArrayList);
                    floorModelArrayList.add(floorModel);
                    // Removal shortens the scan for later buildings and attaches each floor entry
                    // to the first building whose id equals its parent.
                    floorIterator.remove();
                }
            }
            buildingModel.setFloorList(floorModelArrayList);
            buildingModelArrayList.add(buildingModel);
        }
        // Buildings keep the order in which BUILDING entries appear in the "pois" array.
        mapModel.setBuildingList(buildingModelArrayList);

        ArrayList<PoiModel> poiModelInMapList = new ArrayList<>();
        // POIs left after all floors have been matched are placed on the map itself when they lie
        // on the map's own planar graph.
        for (Iterator<JSONObject> poiIterator = type_poi_poiList.iterator(); poiIterator.hasNext(); ) {
            JSONObject tempPoiJsonObject = poiIterator.next();
            // Each leftover location is converted before the test below, so non-matching ones are
            // built and then discarded.
            PoiModel poiModel = json2PoiModel(tempPoiJsonObject, factory);
            if (poiModel == null) continue;
            // getPoi() holds the map's "poi" value, the same id used to pick the map's planar
            // graph; for example, poi 5 keeps the locations whose planarGraphId is 5.
            if (tempPoiJsonObject.optLong(KEY.NODE_PLANAR_GRAPH_ID) == mapModel.getPoi()) {
                poiModelInMapList.add(poiModel);
                poiIterator.remove();
            }
        }
        mapModel.setPoiList(poiModelInMapList);
    }

    /**
     * Linear scan that removes and returns the first model with the given id, so each planar graph
     * is handed out once. Null entries are skipped, null is returned when nothing matches, and the
     * caller's list is changed.
     */
    private static PlanarGraphModel getPlanarGraphModelById(List<PlanarGraphModel> planarGraphModels, long planarGraphModelId) {
        for (Iterator<PlanarGraphModel> iterator = planarGraphModels.iterator(); iterator.hasNext(); ) {
            PlanarGraphModel model = iterator.next();
            if (model != null && model.getId() == planarGraphModelId) {
                iterator.remove();
                return model;
            }
        }
        return null;
    }

    /**
     * Writes each object in planarGraphs to a path built from its mapId and id, and records that
     * id with the value IOUtil.writeToFile returns. A null array gives an empty list, and elements
     * that are not objects are skipped. An IOException stops the loop and propagates, leaving
     * earlier files in place. A missing mapId or id is read as 0.
     */
    private static List<PlanarGraphModel> savePlanarGraphByJson(Context context, JSONArray jsonArray) throws IOException {
        List<PlanarGraphModel> planarGraphModels = new ArrayList<>();
        if (jsonArray == null) {
            return planarGraphModels;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) continue;
            long mapId = jsonObject.optLong(KEY.NODE_MAP_ID);

            PlanarGraphModel planarGraphModel = new PlanarGraphModel();
            long planarGraphId = jsonObject.optLong(KEY.NODE_ID);
            planarGraphModel.setId(planarGraphId);
            // For mapId 7 and id 42 the file goes to <cacheDir>/Nagrand/7/PlanarGraph42.json.
            planarGraphModel.setFilePath(IOUtil.writeToFile(FilePathFactory.makePlanarGraphFilePath(context, mapId, planarGraphId), jsonObject.toString()));
            planarGraphModels.add(planarGraphModel);
        }
        return planarGraphModels;
    }

    /**
     * Never returns null: a null object gives an empty MapModel. A missing region leaves the
     * region fields unset, while category and coordinate are always set, to empty models when
     * their objects are absent.
     */
    private static MapModel json2MapModel(JSONObject jsonObject, List<PlanarGraphModel> planarGraphModels) {
        MapModel mapModel = new MapModel();
        if (jsonObject == null) {
            return mapModel;
        }
        mapModel.setId(jsonObject.optLong(KEY.NODE_ID));
        mapModel.setPoi(jsonObject.optLong(KEY.NODE_POI));
        mapModel.setDisplay(jsonObject.optString(KEY.NODE_DISPLAY));
        mapModel.setPhone(jsonObject.optString(KEY.NODE_PHONE));
        mapModel.setAddress(jsonObject.optString(KEY.NODE_ADDRESS));
        mapModel.setName(jsonObject.optString(KEY.NODE_NAME));

        JSONObject regionJsonObject = jsonObject.optJSONObject(KEY.NODE_REGION);
        if (regionJsonObject != null) {
            mapModel.setRegionCountry(regionJsonObject.optString(KEY.NODE_COUNTRY));
            mapModel.setRegionCode(regionJsonObject.optLong(KEY.NODE_CODE));
            mapModel.setRegionName(regionJsonObject.optString(KEY.NODE_NAME));
        }

        mapModel.setLogo(jsonObject.optString(KEY.NODE_LOGO));
        mapModel.setMultiBuilding(jsonObject.optBoolean(KEY.NODE_MULTI_BUILDING));
        mapModel.setOpeningTime(jsonObject.optString(KEY.NODE_OPENING_TIME));
        // zip_code is read as a long, so a code written as "01234" becomes 1234.
        mapModel.setZipCode(jsonObject.optLong(KEY.NODE_ZIP_CODE));
        mapModel.setParkingSpace(jsonObject.optInt(KEY.NODE_PARKING_SPACE));

        mapModel.setCategory(json2CategoryModel(jsonObject.optJSONObject(KEY.NODE_CATEGORY)));
        mapModel.setCoordinate(json2CoordinateModel(jsonObject.optJSONObject(KEY.NODE_COORDINATE)));
        // 地图的planarGraphModel
        PlanarGraphModel planarGraphModel = getPlanarGraphModelById(planarGraphModels, mapModel.getPoi());
        // The map's "poi" value doubles as the id of its planar graph; when no graph has that id,
        // null is stored.
        mapModel.setPlanarGraphModel(planarGraphModel);

        return mapModel;
    }

    /**
     * Uses the factory's instance when a factory is given, which may be a subclass declared by a
     * DataAdapter. A null object returns that instance with no fields set.
     */
    private static BuildingModel json2BuildingModel(JSONObject jsonObject, CacheModelFactory factory) {
        BuildingModel buildingModel = factory == null ? new BuildingModel() : factory.createBuildingModel();
        if (jsonObject == null) return buildingModel;
        buildingModel.setId(jsonObject.optLong(KEY.NODE_ID));
        buildingModel.setAddress(jsonObject.optString(KEY.NODE_ADDRESS));

        JSONObject regionJsonObject = jsonObject.optJSONObject(KEY.NODE_REGION);
        if (regionJsonObject != null) {
            buildingModel.setRegionCountry(regionJsonObject.optString(KEY.NODE_COUNTRY));
            buildingModel.setRegionCode(regionJsonObject.optLong(KEY.NODE_CODE));
            buildingModel.setRegionName(regionJsonObject.optString(KEY.NODE_NAME));
        }

        buildingModel.setZip(jsonObject.optLong(KEY.NODE_ZIP_CODE));
        buildingModel.setType(jsonObject.optString(KEY.NODE_TYPE));
        buildingModel.setDetailType(jsonObject.optString(KEY.NODE_DETAIL_TYPE));
        buildingModel.setDefault(jsonObject.optBoolean(KEY.NODE_DEFAULT, false));
        // optDouble yields NaN for a missing altitude, unlike the false and 0 defaults of the
        // other optional fields.
        buildingModel.setAltitude(jsonObject.optDouble(KEY.NODE_ALTITUDE));
        buildingModel.setName(jsonObject.optString(KEY.NODE_NAME));
        buildingModel.setDisplay(jsonObject.optString(KEY.NODE_DISPLAY));
        buildingModel.setLogo(jsonObject.optString(KEY.NODE_LOGO));
        buildingModel.setCommonArea(jsonObject.optBoolean(KEY.NODE_COMMON_AREA, false));
        buildingModel.setPhone(jsonObject.optString(KEY.NODE_PHONE));
        buildingModel.setParking(jsonObject.optBoolean(KEY.NODE_PARKING, false));
        buildingModel.setOpeningTime(jsonObject.optString(KEY.NODE_OPENING_TIME));
        buildingModel.setMapId(jsonObject.optLong(KEY.NODE_MAP_ID));

        buildingModel.setCategory(json2CategoryModel(jsonObject.optJSONObject(KEY.NODE_CATEGORY)));
        return buildingModel;
    }

    /**
     * Uses the same defaults as buildings. Here "coordinate" is read as an [x, y] array, whereas
     * the map reads it as an {x, y} object.
     */
    private static FloorModel json2FloorModel(JSONObject jsonObject, List<PlanarGraphModel> planarGraphModels, CacheModelFactory factory) {
        FloorModel floorModel = factory == null ? new FloorModel() : factory.createFloorModel();
        if (jsonObject == null) return floorModel;
        floorModel.setId(jsonObject.optLong(KEY.NODE_ID));
        floorModel.setParent(jsonObject.optLong(KEY.NODE_PARENT));
        floorModel.setAddress(jsonObject.optString(KEY.NODE_ADDRESS));

        floorModel.setType(jsonObject.optString(KEY.NODE_TYPE));
        floorModel.setDetailType(jsonObject.optString(KEY.NODE_DETAIL_TYPE));
        floorModel.setDefault(jsonObject.optBoolean(KEY.NODE_DEFAULT, false));
        floorModel.setAltitude(jsonObject.optDouble(KEY.NODE_ALTITUDE));
        floorModel.setName(jsonObject.optString(KEY.NODE_NAME));
        floorModel.setDisplay(jsonObject.optString(KEY.NODE_DISPLAY));
        floorModel.setCommonArea(jsonObject.optBoolean(KEY.NODE_COMMON_AREA, false));

        floorModel.setMapId(jsonObject.optLong(KEY.NODE_MAP_ID));

        floorModel.setCoordinateModel(jsonArray2CoordinateModel(jsonObject.optJSONArray(KEY.NODE_COORDINATE)));

        // Takes the planar graph whose id equals the floor id out of the shared list. The result
        // is null if the map already took it or no graph has that id.
        PlanarGraphModel planarGraphModel = getPlanarGraphModelById(planarGraphModels, floorModel.getId());
        floorModel.setPlanarGraphModel(planarGraphModel);

        return floorModel;
    }

    /**
     * The position comes from the "point" array. parent and buildingId are stored, but nesting in
     * this class uses only planarGraphId.
     */
    private static PoiModel json2PoiModel(JSONObject jsonObject, CacheModelFactory factory) {
        PoiModel poiModel = factory == null ? new PoiModel() : factory.createPoiModel();
        if (jsonObject == null) return poiModel;
        poiModel.setId(jsonObject.optLong(KEY.NODE_ID));

        poiModel.setBuildingId(jsonObject.optLong(KEY.NODE_BUILDING_ID));
        poiModel.setParent(jsonObject.optLong(KEY.NODE_PARENT));
        poiModel.setType(jsonObject.optString(KEY.NODE_TYPE));

        poiModel.setAddress(jsonObject.optString(KEY.NODE_ADDRESS));
        poiModel.setDetailType(jsonObject.optString(KEY.NODE_DETAIL_TYPE));
        poiModel.setDefault(jsonObject.optBoolean(KEY.NODE_DEFAULT, false));
        poiModel.setName(jsonObject.optString(KEY.NODE_NAME));
        poiModel.setDisplay(jsonObject.optString(KEY.NODE_DISPLAY));
        poiModel.setCommonArea(jsonObject.optBoolean(KEY.NODE_COMMON_AREA, false));

        poiModel.setPlanarGraphId(jsonObject.optLong(KEY.NODE_PLANAR_GRAPH_ID));
        poiModel.setMapId(jsonObject.optLong(KEY.NODE_MAP_ID));

        poiModel.setCoordinateModel(jsonArray2CoordinateModel(jsonObject.optJSONArray(KEY.NODE_POINT)));

        poiModel.setLogo(jsonObject.optString(KEY.NODE_LOGO));

        poiModel.setCategory(json2CategoryModel(jsonObject.optJSONObject(KEY.NODE_CATEGORY)));
        return poiModel;
    }

    /**
     * Reads an {x, y} object; absent keys become NaN, and a null object gives an empty model.
     */
    private static CoordinateModel json2CoordinateModel(JSONObject jsonObject) {
        CoordinateModel coordinateModel = new CoordinateModel();
        if (jsonObject == null) return coordinateModel;
        coordinateModel.setX(jsonObject.optDouble(KEY.NODE_X));
        coordinateModel.setY(jsonObject.optDouble(KEY.NODE_Y));
        return coordinateModel;
    }

    /**
     * Never returns null; a missing category object gives an empty CategoryModel.
     */
    private static CategoryModel json2CategoryModel(JSONObject jsonObject) {
        CategoryModel categoryModel = new CategoryModel();
        if (jsonObject != null) {
            categoryModel.setId(jsonObject.optLong(KEY.NODE_ID));
            categoryModel.setName1(jsonObject.optString(KEY.NODE_NAME1));
            categoryModel.setName2(jsonObject.optString(KEY.NODE_NAME2));
            categoryModel.setName3(jsonObject.optString(KEY.NODE_NAME3));
            categoryModel.setName4(jsonObject.optString(KEY.NODE_NAME4));
        }
        return categoryModel;
    }

    /**
     * Needs at least two elements and ignores any extra ones, so [120.5, 30.2, 0] gives x 120.5
     * and y 30.2, while [120.5] gives an empty model. Elements that are not numbers read as NaN.
     */
    private static CoordinateModel jsonArray2CoordinateModel(JSONArray jsonArray) {
        CoordinateModel coordinateModel = new CoordinateModel();
        if (jsonArray == null || jsonArray.length() < 2) {
            return coordinateModel;
        }
        coordinateModel.setX(jsonArray.optDouble(0));
        coordinateModel.setY(jsonArray.optDouble(1));
        return coordinateModel;
    }
}
