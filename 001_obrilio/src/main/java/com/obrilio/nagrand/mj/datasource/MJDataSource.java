/*
 * Wraps an IDataSource built by IDataSourceFactory and forwards most calls to it, turning the
 * floor numbers callers pass (custom ids) into the inner source's floor ids through the building's
 * FloorModel, and unwrapping PoiModelWrapper results before returning them. It also keeps a list
 * of custom categories in mMJCategoryModelList. That list is reloaded from a cache file on each
 * successful map request, then refreshed from the network when the response code is 200. The
 * category queries (selectAllCategoryByBuilding, the selectPoiByType overloads, getCategoryByPoi)
 * read only that list, so before the first successful requestMapData they return empty lists or
 * null. getNearestFloorId gathers the floors holding POIs of a type and picks the one closest to a
 * given floor.
 */
package com.obrilio.nagrand.mj.datasource;

import android.content.Context;
import android.text.TextUtils;

import com.obrilio.nagrand.io.DataAdapter;
import com.obrilio.nagrand.io.IDataSource;
import com.obrilio.nagrand.io.IDataSourceFactory;
import com.obrilio.nagrand.io.IOUtil;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.mj.model.MJCategoryModel;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.model.PoiModelWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * data source implementation.
 *
 * @see IMJDataSource
 */
class MJDataSource implements IMJDataSource {

    //请求category数据的url
    private final String CATEGORY_URL = "https://api.mapservice.example/partner/CategoryInfo.json";

    //缺省的地图数据地址
    private static final String DEFAULT_URL = "https://api.mapservice.example";

    /**
     * Inner source that nearly every method delegates to; set once in the constructor and shared
     * by all calls, including the category request and cache file path.
     */
    private IDataSource mDataSource = null;

    //缓存自定义的category数据
    private List<MJCategoryModel> mMJCategoryModelList = new ArrayList<MJCategoryModel>();

    /**
     * @param context {@link Context}
     * @param token   developer token
     */
    public MJDataSource(Context context,
                        String token) {
        // Uses the fixed DEFAULT_URL as the map data base address when the caller gives none.
        this(context, DEFAULT_URL, token);
    }

    /**
     * @param context {@link Context}
     * @param baseUrl request map data base url
     * @param token   developer token
     * @see Context
     */
    public MJDataSource(Context context,
                        String baseUrl,
                        String token) {
        // Everything else in this class depends on this inner source, so it must be created before
        // any other call.
        mDataSource = IDataSourceFactory.create(context,
                baseUrl, token);
    }


    @Override
    public Context getContext() {
        return mDataSource.getContext();
    }

    @Override
    public IDataSource getDataSource() {
        return mDataSource;
    }

    @Override
    public void requestMapData(long mapId,
                               final boolean canUseCache,
                               final CallBack<MapModel> callBack) {

        // canUseCache is passed through unchanged; only the success path is wrapped so the
        // category list can be loaded alongside the map.
        mDataSource.requestMapData(mapId, canUseCache, new IDataSource.CallBack<MapModel>() {
            @Override
            public void onSuccess(int code, MapModel mapModel) {
                // 读取本地分类数据
                readCategoryInfo();

                // The category list is read from the cache file before the caller is told of
                // success, so the caller's callback can already run category queries against it.
                callBack.onSuccess(code, mapModel);

                /**
                 * 添加读取category数据，如果请求失败则会使用缺省的category数据
                 */
                if (code == HttpURLConnection.HTTP_OK) {
                    // Only a 200 code fetches fresh categories; any other success code keeps
                    // whatever readCategoryInfo just loaded (file contents or the built-in
                    // defaults).
                    requestCategoryInfo();
                }


            }

            @Override
            public void onError(ErrorStatus errorStatus) {
                // Errors pass straight through and leave the category list as it was.
                callBack.onError(errorStatus);
            }
        });
    }

    @Override
    public void requestMapData(long mapId,
                               CallBack<MapModel> callBack) {
        // Defaults canUseCache to true, letting the inner source serve a cached map.
        requestMapData(mapId, true, callBack);
    }

    @Override
    public MapModel loadCache(Context context, long mapId) {
        return mDataSource.loadCache(context, mapId);
    }

    @Override
    public void deleteCache(long mapId) {
        mDataSource.deleteCache(mapId);
    }

    @Override
    public void deleteCache() {
        mDataSource.deleteCache();
    }

    @Override
    public void destroy() {
        mDataSource.destroy();
    }

    @Override
    public long getCurrentMapId() {
        return mDataSource.getCurrentMapId();
    }

    @Override
    public MapModel getCurrentMapModel() {
        return mDataSource.getCurrentMapModel();
    }

    @Override
    public BuildingModel getDefaultBuilding() {
        MapModel mapModel = mDataSource.getCurrentMapModel();
        // Returns null when no map is loaded yet, instead of failing on the missing model.
        return mapModel == null ? null : mapModel.getDefaultBuildingModel();
    }

    @Override
    public BuildingModel getBuildingById(long buildingId) {
        return mDataSource.getBuildingById(buildingId);
    }

    @Override
    public FloorModel getFloorById(long buildingId, int customId) {
        // customId is the caller's floor number; it is resolved to a FloorModel through the
        // building, giving null if either the building or that floor is unknown.
        return getFloorModelFromBuilding(buildingId, customId);
    }

    @Override
    public List<PoiModel> selectNearShopList(CoordinateModel coordinate,
                                             boolean isWebMercator, long buildingId, int customId, float distance) {

        // The inner query needs the real floor id, so the custom id is resolved first; an unknown
        // building or floor yields an empty list.
        final FloorModel floorModel = getFloorModelFromBuilding(buildingId, customId);

        if (floorModel == null) {
            /**
             * 检测FloorModel是否存在，如果不存在将返回一个空的list，请不要返回null
             */
            return Collections.emptyList();
        }

        final List<? extends PoiModel> poiModels = mDataSource.selectNearShopList(coordinate, isWebMercator, buildingId, floorModel.getId(), distance);

        final List<PoiModel> result = new ArrayList<PoiModel>();

        for (PoiModel poiModel : poiModels) {
            /**
             * 取出PoiModelWrapper封装的model
             */
            if (poiModel == null) {
                continue;
            }
            // The cast relies on every non-null item from the inner source being a
            // PoiModelWrapper; the caller gets the wrapped model, not the wrapper.
            result.add(((PoiModelWrapper) poiModel).getWrapperModel());
        }

        return result;
    }

    @Override
    public List<PoiModel> selectNearParkingList(CoordinateModel coordinate,
                                                boolean isWebMercator, long buildingId, int customId, float distance) {
        final FloorModel floorModel = getFloorModelFromBuilding(buildingId, customId);

        if (floorModel == null) {
            /**
             * 检测FloorModel是否存在，如果不存在将返回一个空的list，请不要返回null
             */
            return Collections.emptyList();
        }

        // Same flow as selectNearShopList: custom id to FloorModel, query by real floor id, then
        // unwrap each wrapper.
        final List<? extends PoiModel> poiModels = mDataSource.selectNearParkingList(coordinate, isWebMercator, buildingId, floorModel.getId(), distance);

        final List<PoiModel> result = new ArrayList<PoiModel>();

        for (PoiModel poiModel : poiModels) {
            /**
             * 取出PoiModelWrapper封装的model
             */
            if (poiModel == null) {
                continue;
            }
            result.add(((PoiModelWrapper) poiModel).getWrapperModel());
        }

        return result;
    }

    @Override
    public boolean verifyLocation(CoordinateModel coordinate, int customId, boolean isWebMercator, long buildingId) {
        final FloorModel floorModel = getFloorModelFromBuilding(buildingId, customId);

        if (floorModel == null) {
            return false;
        }

        // Passes -1 in the destination floor slot, where the two-floor overload below passes the
        // destination floor's real id.
        return mDataSource.verifyLocation(coordinate, floorModel.getId(), isWebMercator, buildingId, -1);
    }

    @Override
    public boolean verifyLocation(CoordinateModel coordinate, int customId, boolean isWebMercator, long buildingId, int destCustomId) {

        final FloorModel sourceFloorModel = getFloorModelFromBuilding(buildingId, customId);
        // Both floors are looked up in the same building; if either custom id is unknown the check
        // returns false without asking the inner source.
        final FloorModel destFloorModel = getFloorModelFromBuilding(buildingId, destCustomId);

        if (sourceFloorModel == null || destFloorModel == null) {
            return false;
        }

        return mDataSource.verifyLocation(coordinate, sourceFloorModel.getId(), isWebMercator, buildingId, destFloorModel.getId());
    }

    @Override
    public List<MJCategoryModel> selectAllCategoryByBuilding(long buildingId) {
        // The building's raw categories are translated into custom categories through the cached
        // list.
        List<CategoryModel> categoryModels = mDataSource.selectAllCategoryByBuilding(buildingId);

        if (categoryModels == null || categoryModels.isEmpty()) {
            return Collections.emptyList();
        }

        // The custom list is empty until map data has been requested successfully, and then every
        // translation would give null, so this returns early.
        if (mMJCategoryModelList == null ||
                mMJCategoryModelList.isEmpty()) {
            return Collections.emptyList();
        }


        List<MJCategoryModel> result = new ArrayList<MJCategoryModel>();

        for (CategoryModel categoryModel : categoryModels) {

            if (categoryModel == null) {
                continue;
            }
            /**
             * 多条不同的CategoryModel有可能对应同一条自定义的category数据
             */
            MJCategoryModel mjCategoryModel = translateCategory(categoryModel);

            // Several CategoryModels can map to one custom category. contains drops the repeats,
            // so each custom category appears once, in the order it was first met. A category no
            // custom category claims is left out.
            if (mjCategoryModel != null && !result.contains(mjCategoryModel)) {
                result.add(mjCategoryModel);
            }
        }

        return result;
    }

    @Override
    public List<PoiModel> selectShopByKeyWord(long buildingId, String searchText) {
        return mDataSource.selectShopByKeyWord(buildingId, searchText);
    }

    @Override
    public List<PoiModel> selectPoiByType(long buildingId, String type) {

        // type is matched against the custom categories' type strings; an unknown type or an empty
        // list gives no ids and so an empty result.
        List<Long> categoryIds = getCategoryIdsByType(type);

        if (categoryIds.isEmpty()) {
            return Collections.emptyList();
        }
        // -1 stands in the floor slot where the overloads below pass a real floor id, so this
        // searches across the building rather than one floor.
        return mDataSource.selectPoiByType(buildingId, -1, categoryIds);
    }

    @Override
    public List<PoiModel> selectPoiByType(long buildingId, int floorId, String type) {
        // floorId here is a custom floor number, resolved through getFloorById before the query.
        final FloorModel floorModel = getFloorById(buildingId, floorId);
        if (floorModel == null) {
            return Collections.emptyList();
        }

        final List<Long> categoryIds = getCategoryIdsByType(type);

        if (categoryIds.isEmpty()) {
            return Collections.emptyList();
        }

        return mDataSource.selectPoiByType(buildingId, floorModel.getId(), categoryIds);
    }

    @Override
    public List<PoiModel> selectPoiByType(long buildingId, int floorId, String type, CoordinateModel coordinateModel, boolean isWebMercator, float distance) {
        final FloorModel floorModel = getFloorById(buildingId, floorId);
        if (floorModel == null) {
            return Collections.emptyList();
        }

        final List<Long> categoryIds = getCategoryIdsByType(type);

        if (categoryIds.isEmpty()) {
            return Collections.emptyList();
        }

        // Unlike the two overloads above, the results here come back as wrappers and are unwrapped
        // in the loop below.
        final List<? extends PoiModel> poiModels = mDataSource.selectPoiByType(buildingId, floorModel.getId(), categoryIds, coordinateModel, isWebMercator, distance);
        final List<PoiModel> result = new ArrayList<PoiModel>();

        for (PoiModel poiModel : poiModels) {
            /**
             * 取出PoiModelWrapper封装的model
             */
            if (poiModel == null) {
                continue;
            }
            result.add(((PoiModelWrapper) poiModel).getWrapperModel());
        }

        return result;
    }

    @Override
    public TreeMap<Integer, String> getAllFloorInfoModel(long buildingId) {
        // Returns null, not an empty map, when the building has no floors.
        List<FloorModel> floorModels = mDataSource.getAllFloorModel(buildingId);

        if (floorModels == null || floorModels.isEmpty()) {
            return null;
        }

        final TreeMap<Integer, String> floorMap =
                new TreeMap<Integer, String>();

        for (FloorModel floorModel : floorModels) {
            if (floorModel == null) {
                continue;
            }
            // Keys are custom ids, so the TreeMap sorts floors upward; for floors with custom ids
            // 2, -1 and 1, the keys read -1, 1, 2. A repeated custom id keeps the address of the
            // later floor.
            floorMap.put(floorModel.getCustomId(), floorModel.getAddress());
        }
        return floorMap;

    }

    @Override
    public PoiModel selectPoiModelById(long id) {
        return mDataSource.selectPoiModelById(id);
    }


    @Override
    public String getFloorNameById(long buildingId, int floorId) {
        // An unknown building or floor gives an empty string rather than null.
        final FloorModel floorModel = getFloorModelFromBuilding(buildingId, floorId);

        return floorModel == null ?
                "" : floorModel.getName();
    }

    @Override
    public String getFloorAddressById(long buildingId, int floorId) {

        final FloorModel floorModel = getFloorModelFromBuilding(buildingId, floorId);

        return floorModel == null ?
                "" : floorModel.getAddress();
    }

    @Override
    public PoiModel selectParkingByName(long buildingId, int floorId, String parkingName) {
        // floorId is a custom number; the inner lookup takes the real floor id and no building id.
        final FloorModel floorModel = getFloorModelFromBuilding(buildingId, floorId);

        return floorModel == null ?
                null : mDataSource.selectParkingByName(floorModel.getId(), parkingName);
    }

    @Override
    public List<PoiModel> selectParkingByName(long buildingId, String parkingName, int... floorIds) {

        // The custom ids in floorIds are matched within one building and turned into real floor
        // ids for the inner query.
        final BuildingModel buildingModel = mDataSource.getBuildingById(buildingId);

        if (buildingModel == null) {
            return Collections.emptyList();
        }

        List<FloorModel> floorModels = buildingModel.getFloorModelsByCustomId(floorIds);

        // If none of the given custom ids match a floor, the inner source is not queried.
        if (floorModels.isEmpty()) {
            return Collections.emptyList();
        }

        long[] realFloorIds = new long[floorModels.size()];

        for (int index = 0; index < floorModels.size(); index++) {
            FloorModel floorModel = floorModels.get(index);
            if (floorModel == null) {
                continue;
            }
            realFloorIds[index] = floorModel.getId();
        }

        return mDataSource.selectParkingByName(parkingName, realFloorIds);
    }

    @Override
    public String getLogoPath(PoiModel poiModel) {
        return mDataSource.getLogoPath(poiModel);
    }

    @Override
    public String getLogoPath(long poiId) {
        return mDataSource.getLogoPath(poiId);
    }

    @Override
    public String getLogoPath(String logoCode) {
        return mDataSource.getLogoPath(logoCode);
    }

    @Override
    public TreeMap<Integer, String> selectFloorIdByParking(long buildingId) {
        // Same shape as getAllFloorInfoModel, limited to the floors the inner source returns for
        // parking; again null when there are none.
        List<FloorModel> floorModels = mDataSource.selectFloorByParking(buildingId);

        if (floorModels == null || floorModels.isEmpty()) {
            return null;
        }

        final TreeMap<Integer, String> floorMap =
                new TreeMap<Integer, String>();

        for (FloorModel floorModel : floorModels) {
            if (floorModel == null) {
                continue;
            }
            floorMap.put(floorModel.getCustomId(), floorModel.getAddress());
        }
        return floorMap;
    }

    @Override
    public int getFloorIdByPoi(PoiModel poiModel) {
        if (poiModel == null) {
            // 0 is the value for "no floor", both for a null POI and for a floor the inner source
            // cannot find.
            return 0;
        }

        // The POI's planar graph id is used as its real floor id; the result is that floor's
        // custom id.
        FloorModel floorModel = mDataSource.getFloorById(poiModel.getBuildingId(), poiModel.getPlanarGraphId());

        return floorModel == null ? 0 : floorModel.getCustomId();
    }

    @Override
    public void setDataAdapter(DataAdapter dataAdapter) {
        mDataSource.setDataAdapter(dataAdapter);
    }

    @Override
    public int getNearestFloorId(long buildingId, int floorId, String categoryType) {

        // Uses the building-wide type query, so POIs of that type on every floor are candidates.
        List<PoiModel> poiModels = selectPoiByType(buildingId, categoryType);
        return getNearestFloorId(buildingId, floorId, poiModels);
    }

    @Override
    public int getNearestFloorId(long buildingId, int floorId, List<PoiModel> poiModels) {

        // 判断Model有效性
        if (buildingId < 0 || poiModels == null || poiModels.isEmpty()) {
            return 0;
        }

        // 筛选出所有的楼层id
        final List<Integer> floorIdGroup = new ArrayList<Integer>();

        for (PoiModel poiModel : poiModels) {

            if (poiModel == null) {
                continue;
            }

            // Each floor is added once; a POI whose floor cannot be resolved adds 0 to the group,
            // like any other floor value.
            int poiFloor = getFloorIdByPoi(poiModel);

            if (floorIdGroup.contains(poiFloor)) {
                continue;
            }

            floorIdGroup.add(poiFloor);
        }

        // true makes the lower floor win a tie in distance.
        return _selectNearestFloorId(floorId, floorIdGroup, true);
    }

    @Override
    public MJCategoryModel getCategoryByPoi(PoiModel poiModel) {
        if (poiModel == null) {
            return null;
        }
        CategoryModel categoryModel = poiModel.getCategory();


        // Returns the first custom category that claims the POI's category id, or null if none
        // does or the list is not loaded yet.
        return categoryModel == null ? null : translateCategory(categoryModel);
    }

    @Override
    public MJCategoryModel getCategoryByPoiId(long poiId) {

        // Negative ids are rejected before querying the inner source.
        if (poiId < 0) {
            return null;
        }

        return getCategoryByPoi(
                mDataSource.selectPoiModelById(poiId)
        );
    }

    @Override
    public List<PoiModel> selectPoiModelsByIds(List<Long> idList) {
        return mDataSource.selectPoiModelsByIds(idList);
    }

    @Override
    public long transFloorIdFromMJ2TJ(long buildingId, int customId) {

        FloorModel floorModel = getFloorModelFromBuilding(buildingId, customId);

        // Maps a custom floor number to the real floor id, giving -1 when the building or floor is
        // unknown.
        return floorModel == null ? -1 : floorModel.getId();
    }

    @Override
    public int transFloorIdFromTJ2MJ(long buildingId, long planarGraphId) {
        FloorModel floorModel = mDataSource.getFloorById(buildingId, planarGraphId);
        // The reverse mapping gives 0, not -1, when no floor matches.
        return floorModel == null ? 0 : floorModel.getCustomId();
    }

    /**
     * request category data.
     */
    private void requestCategoryInfo() {
        // Fetches category JSON from CATEGORY_URL; on success the parsed list replaces
        // mMJCategoryModelList and the body is saved so a later readCategoryInfo can load it.
        mDataSource.requestData(CATEGORY_URL, new com.obrilio.nagrand.io.http.CallBack<String>() {
            @Override
            public void onSuccess(int code, Map<String, List<String>> headerFields, String data) {

                // json2CategoryModel falls back to the built-in defaults for empty or unparsable
                // text, so this assignment never leaves the list empty.
                mMJCategoryModelList =
                        MJDataSourceHelper.json2CategoryModel(data);

                if (!TextUtils.isEmpty(data)) {
                    try {
                        // A failed write is only printed; the list already set above stays in use.
                        IOUtil.writeToFile(MJFilePathFactory.makeCategoryInfoFilePath(mDataSource.getContext()), data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String formatData(int code, Map<String, List<String>> headerFields, String data) {
                // The body is handed on as received; parsing happens in onSuccess.
                return data;
            }

            // Replaces the list even if readCategoryInfo had just loaded one from the cache file.
            @Override
            public void onError(ErrorStatus errorStatus) {
                /**
                 * 如果category数据请求失败
                 * 则会使用缺省的category数据
                 */
                mMJCategoryModelList = MJDataSourceHelper.json2CategoryModel("");
            }
        });
    }

    /**
     * 读取本地缓存的category数据
     */
    private void readCategoryInfo() {

        // The file lives in the app's cache directory, at the path MJFilePathFactory builds.
        String path = MJFilePathFactory.makeCategoryInfoFilePath(mDataSource.getContext());

        final String categoryJson = IOUtil.readFromFile(path);

        // If the file read gives empty or unparsable text, the built-in default categories are
        // used.
        mMJCategoryModelList = MJDataSourceHelper.json2CategoryModel(categoryJson);
    }

    /**
     * Shared by all methods that take a custom floor number; null means either the building or the
     * floor was not found.
     */
    private FloorModel getFloorModelFromBuilding(long buildingId, int customId) {

        final BuildingModel buildingModel = mDataSource.getBuildingById(buildingId);

        if (buildingModel == null) {
            return null;
        }

        return buildingModel.getFloorModelByCustomId(customId);
    }

    /**
     * translate category model.
     *
     * @param categoryModel CategoryModel
     * @return MJCategoryModel
     */
    private MJCategoryModel translateCategory(CategoryModel categoryModel) {
        // List order matters: the first entry whose isTargetType accepts the id wins, even if a
        // later entry would also accept it.
        for (MJCategoryModel mjCategoryModel : mMJCategoryModelList) {
            if (mjCategoryModel == null) {
                continue;
            }
            if (mjCategoryModel.isTargetType(categoryModel.getId())) {
                return mjCategoryModel;
            }
        }
        return null;
    }

    private List<Long> getCategoryIdsByType(String type) {

        // An empty type, or a list not yet loaded, gives an empty id list, which callers treat as
        // "nothing to search".
        if (TextUtils.isEmpty(type) ||
                mMJCategoryModelList == null ||
                mMJCategoryModelList.isEmpty()) {
            return Collections.emptyList();
        }
        for (MJCategoryModel mjCategoryModel : mMJCategoryModelList) {

            if (mjCategoryModel == null ||
                    !mjCategoryModel.getType().equals(type)) {
                continue;
            }

            // Returns the first entry whose type equals the argument; later entries with the same
            // type are not consulted.
            return mjCategoryModel.getIds();
        }

        return Collections.emptyList();
    }

    private int _selectNearestFloorId(int currentFloor, List<Integer> floorIdGroup, boolean isDownPriority) {

        if (floorIdGroup == null || floorIdGroup.isEmpty()) {
            return 0;
        }

        // 初始设置第一个整数为最小楼层
        int minDistance = (floorIdGroup.get(0) * currentFloor) < 0 ?
                (Math.abs(floorIdGroup.get(0) - currentFloor) - 1) :
                Math.abs(floorIdGroup.get(0) - currentFloor);

        // index 0 matches the starting minDistance, and the loop compares the first floor with
        // itself harmlessly before moving on.
        int index = 0;
        for (int i = 0; i < floorIdGroup.size(); i++) {

            // 计算楼层值与当前楼层的距离差值
            int distance = (floorIdGroup.get(i) * currentFloor) < 0 ?
                    (Math.abs(floorIdGroup.get(i) - currentFloor) - 1) :
                    Math.abs(floorIdGroup.get(i) - currentFloor);

            // When the floors sit on opposite sides of zero (negative product), 1 is taken off the
            // distance. From floor 1, floor -1 scores |−2|−1 = 1 and floor 3 scores 2, so -1 is
            // nearer. Floors 2 and -1 both score 1, and with down priority the tie goes to -1.
            if (distance < minDistance) {
                // 新的差值更小，记录新的差值为最小差值
                minDistance = distance;
                index = i;
            } else if (distance == minDistance) {
                // On a tie the lower floor wins when down is preferred, else the one found first.
                index = isDownPriority && floorIdGroup.get(i) < floorIdGroup.get(index) ? i : index;
            }
        }
        // Returns the chosen floor value itself, not its position in the group.
        return floorIdGroup.get(index);

    }

}
