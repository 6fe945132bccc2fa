/*
 * Serves indoor map data: it downloads a map's model over HTTP, keeps it in a memory cache keyed
 * by map id and in a persistent cache manager, and answers queries about buildings, floors and
 * points of interest from them. Most queries call precondition(), which throws until a request or
 * cache load has made currentMapId point at a model held in memoryCache. A map request may send
 * the stored cache key as an ETag; a 200 reply is parsed and replaces the stored cache, while a
 * 304, a failed parse or a network error falls back to the stored cache when netErrorUseCache is
 * true. Point queries go to the cache manager's PoiDao as selection strings with ? placeholders,
 * and the distance searches then filter and sort those rows in Web Mercator units. deleteCache and
 * destroy undo this state by removing stored files or releasing the HTTP and cache managers.
 */
package com.obrilio.nagrand.io;

import android.content.Context;
import android.text.TextUtils;

import com.obrilio.nagrand.core.Engine;
import com.obrilio.nagrand.data.DataUtil;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.CoordinateSequence;
import com.obrilio.nagrand.io.cache.CacheException;
import com.obrilio.nagrand.io.cache.ICacheManager;
import com.obrilio.nagrand.io.cache.dao.DBManager;
import com.obrilio.nagrand.io.cache.dao.FloorDao;
import com.obrilio.nagrand.io.cache.dao.PoiDao;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.io.http.HttpManager;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PlanarGraphModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.model.PoiModelWrapper;
import com.obrilio.nagrand.tools.Algorithm;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private, so code outside this package reaches it only through IDataSource.
 */
class DataSource implements IDataSource {
    private final String TAG = "DataSource";

    /**
     * Host used by the two-argument constructor.
     */
    private static final String DEFAULT_URL = "https://api.indoormaps.example";
    /**
     * File name prefix that deleteCache() matches when it clears the database folder.
     */
    private final String DB_PREFIX = "IndoorMap";

    private static final boolean DEBUG = false;

    private Context context;
    private HttpManager httpManager;
    private ICacheManager cacheManager;
    /**
     * Base request headers holding the app key; each map request copies them into a fresh map
     * before adding its own entries, so this map is never changed after construction.
     */
    private HashMap<String, String> headers;

    /**
     * Parsed map models by map id. precondition() requires an entry for currentMapId, and
     * setDataAdapter empties it so that later loads rebuild models through the new adapter.
     */
    private HashMap<Long, MapModel> memoryCache = new HashMap<Long, MapModel>();

    /**
     * When true, every failed or non-200 map request falls back to the stored cache; when false,
     * only a 304 does, and any other code goes straight to onError.
     */
    private boolean netErrorUseCache = true;

    private final String HOST;
    private final String APP_KEY;

    /**
     * -1 means no map has been loaded. It is set each time a model for a map id is put into
     * memoryCache by a request or a cache load.
     */
    private long currentMapId = -1;

    /**
     * Null until setDataAdapter receives an adapter. The same factory goes to the JSON parser and
     * to the cache manager, so models from the network and from the cache are built the same way.
     */
    private CacheModelFactory cacheModelFactory = null;

    public DataSource(Context context, String appKey) {
        this(context, DEFAULT_URL, appKey);
    }

    /**
     * The app key travels as the NAG-Key header on every map request. The cache manager is the
     * instance returned by DBManager.getInstance(), not an object owned solely by this one.
     */
    public DataSource(Context context, String url, String appKey) {
        httpManager = new HttpManager();
        this.context = context;
        APP_KEY = appKey;
        headers = new HashMap<String, String>();
        headers.put("NAG-Key", APP_KEY);
        cacheManager = DBManager.getInstance();
        HOST = url;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void setDataAdapter(DataAdapter adapter) {
        if (adapter != null) {
            cacheModelFactory = new CacheModelFactory(adapter);
            memoryCache.clear();
        } else {
            cacheModelFactory = null;
        }
        cacheManager.setModelFactory(cacheModelFactory);
    }

    @Override
    public List<PoiModel> selectPoiModelsByIds(List<Long> ids) {
        precondition();

        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();

            if (poiDao == null) {
                return Collections.emptyList();
            }

            return poiDao.query(ids);
        } catch (CacheException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<PoiModel> selectFacilityByFloor(long floorId) {
        precondition();

        if (floorId < 0) {
            return Collections.emptyList();
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();

            if (poiDao == null) {
                return Collections.emptyList();
            }

            String selection = "planarGraphId=? AND detailType LIKE ?";
            String[] args = new String[]{String.valueOf(floorId), "FACILITY"};

            return poiDao.query(selection, args);
        } catch (CacheException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public void requestMapData(long mapId, boolean isCheck, IDataSource.CallBack<MapModel> callBack) {
        if (isCheck) {
            _requestMapData(mapId, callBack, cacheManager.getCacheKey(context, mapId));
        } else {
            // loadCache already stores the model and sets currentMapId on a hit, so the two lines
            // after it only repeat that.
            MapModel mapModel = loadCache(context, mapId);
            if (mapModel != null) {
                memoryCache.put(mapId, mapModel);
                currentMapId = mapId;
                callBack.onSuccess(HttpURLConnection.HTTP_NOT_MODIFIED, mapModel);
            } else {
                _requestMapData(mapId, callBack, null);
            }
        }
    }

    @Override
    public void requestMapData(long mapId, CallBack<MapModel> callBack) {
        requestMapData(mapId, true, callBack);
    }

    @Override
    public MapModel loadCache(Context context, long mapId) {
        if (memoryCache.get(mapId) != null) {
            // The selects read the cache manager's open file, so it is put on this map's file too.
            if (cacheManager != null) {
                cacheManager.getCacheKey(context, mapId);
            }
            currentMapId = mapId;
            return memoryCache.get(mapId);
        }

        if (cacheManager != null) {
            MapModel mapModel = cacheManager.loadMapCache(context, mapId);
            if (mapModel != null) {
                memoryCache.put(mapId, mapModel);
                currentMapId = mapId;
            }
            return mapModel;
        }

        return null;
    }

    @Override
    public void deleteCache(long mapId) {
        if (cacheManager != null) {
            cacheManager.deleteCache(context, mapId);
        }
        if (memoryCache != null) {
            memoryCache.remove(mapId);
        }

        deletePlanarGraphFiles(mapId);
    }

    @Override
    public void deleteCache() {
        deleteCache(currentMapId);

        String dbParent = FilePathFactory.getDBParent(context);
        if (TextUtils.isEmpty(dbParent)) {
            return;
        }

        File dbParentFile = new File(dbParent);
        if (dbParentFile.exists()) {
            for (File file : dbParentFile.listFiles()) {
                if (file.exists() && file.getName().startsWith(DB_PREFIX)) {
                    file.delete();
                }
            }
        }

        // Passing true removes the planar graph parent folder itself, not only its contents.
        deleteFile(new File(FilePathFactory.getPlanarGraphParent(context)), true);

        Engine.getInstance().clearIconCache();
    }

    @Override
    public void destroy() {
        if (httpManager != null) {
            httpManager.destroy();
            httpManager = null;
        }
        if (cacheManager != null) {
            cacheManager.destroy();
        }
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    @Override
    public void requestData(String url, com.obrilio.nagrand.io.http.CallBack callBack) {
        if (callBack == null)
            throw new NullPointerException("callBack must not null!");

        if (httpManager != null && !httpManager.isDestroy()) {
            httpManager.doGet(url, callBack);
        } else {
            throw new IllegalArgumentException("is destroy !!!");
        }
    }

    @Override
    public long getCurrentMapId() {
        return currentMapId;
    }

    @Override
    public List<? extends PoiModel> selectNearShopList(CoordinateModel coordinate,
                                                       boolean webMercator, long buildingId,
                                                       long floorId, float radius) {
        precondition();

        if (coordinate == null || buildingId < 0 || floorId < 0 || radius <= 0) {
            return Collections.emptyList();
        }

        try {
            // A null PoiDao throws here, and the catch below turns that into an empty list.
            List<PoiModel> allPoiList = cacheManager.getPoiDao().getAllPoiByFloor(floorId);
            return filterPoiListByDistance(allPoiList, coordinate, webMercator, radius, new PoiFilter() {
                @Override
                public boolean onFilter(PoiModel poiModel) {
                    return !poiModel.isCommonShop();
                }
            });
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public List<? extends PoiModel> selectNearParkingList(CoordinateModel coordinate,
                                                          boolean webMercator, long buildingId,
                                                          long floorId, float radius) {
        precondition();
        if (coordinate == null || buildingId < 0 || floorId < 0 || radius <= 0) {
            return Collections.emptyList();
        }

        try {
            List<PoiModel> allPoiList = cacheManager.getPoiDao().getAllPoiByFloor(floorId);
            return filterPoiListByDistance(allPoiList, coordinate, webMercator, radius, new PoiFilter() {
                @Override
                public boolean onFilter(PoiModel poiModel) {
                    return !poiModel.isParkingSpace();
                }
            });
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public boolean verifyLocation(CoordinateModel coordinate, long locationFloorId, boolean webMercator,
                                  long building, long floorId) {
        precondition();

        if (coordinate == null || building < 0) {
            return false;
        }

        // The planar graph test works in Web Mercator, so longitude and latitude are converted
        // first.
        if (!webMercator) {
            coordinate = _lonLat2WebMercator(coordinate);
        }

        FloorModel floorModel = null;
        if (floorId == -1) {
            BuildingModel buildingModel = getBuildingById(building);
            if (buildingModel == null) {
                return false;
            }

            for (FloorModel temp : buildingModel.getFloorList()) {
                if (temp == null) {
                    continue;
                }

                // Takes the first non-null floor, in list order, whose altitude is 1 or 0; when no
                // floor matches, floorModel stays null and the method returns false.
                if (temp.getAltitude() == 1 || temp.getAltitude() == 0) {
                    floorModel = temp;
                    break;
                }
            }
        } else {
            if (floorId != locationFloorId) {
                return false;
            }

            floorModel = getFloorById(building, floorId);
        }

        if (floorModel == null) {
            return false;
        }

        PlanarGraphModel planarGraphModel = floorModel.getPlanarGraphModel();
        if (planarGraphModel == null) {
            return false;
        }

        // The planar graph is read from its file on each call, so this is not a cheap lookup.
        return isLocationInPlanarGraph(coordinate, planarGraphModel.getFilePath());
    }

    @Override
    public List<CategoryModel> selectAllCategoryByBuilding(long buildingId) {
        precondition();
        try {
            PoiDao poiDao = cacheManager.getPoiDao();

            if (poiDao == null) {
                return null;
            }

            String selection = "buildingId=? AND detailType LIKE ?";
            String[] args = new String[]{String.valueOf(buildingId), "FACILITY"};

            List<CategoryModel> categoryModels = new ArrayList<CategoryModel>();

            for (PoiModel poiModel : poiDao.query(selection, args)) {
                if (poiModel == null) {
                    continue;
                }
                CategoryModel categoryModel = poiModel.getCategory();
                if (categoryModel == null || categoryModels.contains(categoryModel)) {
                    continue;
                }
                categoryModels.add(categoryModel);
            }

            return categoryModels;
        } catch (CacheException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<PoiModel> selectShopByKeyWord(long buildingId, String keyWord) {
        precondition();
        if (buildingId < 0 || TextUtils.isEmpty(keyWord)) {
            return Collections.emptyList();
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();

            if (poiDao == null) {
                return Collections.emptyList();
            }

            String selection = "buildingId=?";
            String[] selectionArgs = new String[]{String.valueOf(buildingId)};

            return poiDao.queryBaseOnKeyWord(keyWord, selection, selectionArgs);
        } catch (CacheException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<PoiModel> selectPoiByType(long buildingId, long floorId, long categoryId) {
        precondition();

        if (buildingId < 0 || categoryId < 0) {
            return Collections.emptyList();
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();
            if (poiDao == null) {
                return Collections.emptyList();
            }

            String selection = "";
            String[] args = null;

            if (floorId == -1) {
                selection = "buildingId=? AND categoryId=? AND detailType=?";
                args = new String[]{String.valueOf(buildingId), String.valueOf(categoryId),
                        "FACILITY"};
            } else {
                selection = "planarGraphId=? AND categoryId=? AND detailType=?";

                args = new String[]{String.valueOf(floorId), String.valueOf(categoryId),
                        "FACILITY"};
            }

            return poiDao.query(selection, args);
        } catch (CacheException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<PoiModel> selectPoiByType(long buildingId, long floorId, List<Long> categoryIds) {
        precondition();

        if (buildingId < 0 || categoryIds == null || categoryIds.isEmpty()) {
            return Collections.emptyList();
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();
            if (poiDao == null) {
                return Collections.emptyList();
            }

            StringBuilder selection = new StringBuilder();

            List<String> args = new ArrayList<String>();

            if (floorId == -1) {
                selection.append("(").append("buildingId")
                        .append("=?) AND (");
                args.add(String.valueOf(buildingId));
            } else {
                selection.append("(").append("planarGraphId")
                        .append("=?) AND (");
                args.add(String.valueOf(floorId));
            }

            selection.append("detailType")
                    .append("=?) AND (");

            args.add("FACILITY");

            for (int i = 0; i < categoryIds.size(); i++) {
                long categoryId = categoryIds.get(i);
                if (categoryId < 0) {
                    continue;
                }

                // args already holds the building/floor id and the detail type
                if (args.size() > 2) {
                    selection.append(" OR ");
                }
                selection.append("categoryId").append("=?");

                args.add(String.valueOf(categoryId));
            }

            selection.append(")");

            return poiDao.query(selection.toString(), args.toArray(new String[args.size()]));
        } catch (CacheException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
    }

    @Override
    public List<? extends PoiModel> selectPoiByType(long buildingId, long floorId,
                                                    long categoryId,
                                                    CoordinateModel coordinateModel,
                                                    boolean webMercator, float radius) {
        precondition();
        if (coordinateModel == null || buildingId < 0 || radius <= 0) {
            return Collections.emptyList();
        }

        try {
            List<PoiModel> poiModels = selectPoiByType(buildingId, floorId, categoryId);
            return filterPoiListByDistance(poiModels, coordinateModel, webMercator, radius);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public List<? extends PoiModel> selectPoiByType(long buildingId, long floorId,
                                                    List<Long> categoryIds,
                                                    CoordinateModel coordinateModel,
                                                    boolean webMercator, float radius) {
        precondition();
        if (coordinateModel == null || buildingId < 0 || radius <= 0) {
            return Collections.emptyList();
        }

        try {
            List<PoiModel> poiModels = selectPoiByType(buildingId, floorId, categoryIds);
            return filterPoiListByDistance(poiModels, coordinateModel, webMercator, radius);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    @Override
    public List<FloorModel> getAllFloorModel(long building) {
        precondition();
        BuildingModel buildingModel = getBuildingById(building);
        if (buildingModel == null) {
            return Collections.emptyList();
        }

        return buildingModel.getFloorList();
    }

    @Override
    public PoiModel selectPoiModelById(long poiId) {
        precondition();
        if (poiId < 0) {
            return null;
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();
            if (poiDao == null) {
                return null;
            }

            return poiDao.query(poiId);
        } catch (CacheException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public MapModel getCurrentMapModel() {
        precondition();
        return loadCache(context, currentMapId);
    }

    @Override
    public BuildingModel getBuildingById(long buildingId) {
        precondition();
        if (buildingId < 0) {
            return null;
        }

        MapModel mapModel = getCurrentMapModel();
        if (mapModel == null) {
            return null;
        }

        for (BuildingModel buildingModel : mapModel.getBuildingList()) {
            if (buildingModel != null && buildingModel.getId() == buildingId) {
                return buildingModel;
            }
        }

        return null;
    }

    @Override
    public FloorModel getFloorById(long buildingId, long floorId) {
        precondition();
        if (buildingId == -1) {
            return _selectFloorModelById(floorId);
        }

        List<FloorModel> floorModels = getAllFloorModel(buildingId);
        if (floorModels.isEmpty()) {
            return null;
        }

        for (FloorModel floorModel : floorModels) {
            if (floorModel == null) {
                continue;
            }

            if (floorModel.getId() == floorId) {
                return floorModel;
            }
        }
        return null;
    }

    @Override
    public String selectFloorNameById(long floorId) {
        precondition();
        FloorModel floorModel = _selectFloorModelById(floorId);
        return floorModel == null ? "" : floorModel.getName();
    }

    @Override
    public String selectFloorAddressById(long floorId) {
        precondition();
        FloorModel floorModel = _selectFloorModelById(floorId);
        return floorModel == null ? "" : floorModel.getAddress();
    }

    @Override
    public PoiModel selectParkingByName(long floorId, String name) {
        precondition();
        if (floorId < 0 || TextUtils.isEmpty(name)) {
            return null;
        }

        try {
            PoiDao poiDao = cacheManager.getPoiDao();
            if (poiDao == null) {
                return null;
            }

            String selection = "planarGraphId=? AND name LIKE ?";
            String[] args = new String[]{String.valueOf(floorId), name};

            List<PoiModel> poiModels = poiDao.query(selection, args);
            if (poiModels == null || poiModels.isEmpty()) {
                return null;
            }

            return poiModels.get(0);
        } catch (CacheException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<PoiModel> selectParkingByName(String name, long... floorIds) {
        precondition();
        List<PoiModel> poiModels = new ArrayList<PoiModel>();

        for (long floorId : floorIds) {
            PoiModel poiModel = selectParkingByName(floorId, name);
            if (poiModel != null) {
                poiModels.add(poiModel);
            }
        }

        return poiModels;
    }


    @Override
    public String getLogoPath(PoiModel poiModel) {
        precondition();
        if (poiModel == null || TextUtils.isEmpty(poiModel.getLogo())) {
            return null;
        }

        String path = Engine.getInstance().getProperty("cache_icon_folder")
                + File.separator + poiModel.getLogo();
        File iconFile = new File(path);

        if (iconFile.exists()) {
            return path;
        }

        return null;
    }

    @Override
    public String getLogoPath(long poiId) {
        precondition();
        return getLogoPath(selectPoiModelById(poiId));
    }

    @Override
    public String getLogoPath(String name) {
        precondition();
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        String path = Engine.getInstance().getProperty("cache_icon_folder")
                + File.separator + name;
        File iconFile = new File(path);

        if (iconFile.exists()) {
            return path;
        }

        return null;
    }

    @Override
    public Set<Long> selectFloorIdByParking(long building) {
        precondition();

        try {
            PoiDao poiDao = cacheManager.getPoiDao();
            if (poiDao == null) {
                return null;
            }

            String selection = "buildingId=? AND categoryId BETWEEN 22001000 AND 22010000";

            String[] args = new String[]{String.valueOf(building)};

            Set<Long> idSet = new HashSet<Long>();
            for (PoiModel poiModel : poiDao.query(selection, args)) {
                if (poiModel != null) {
                    idSet.add(poiModel.getPlanarGraphId());
                }
            }

            if (idSet.size() == 0) {
                return Collections.emptySet();
            }

            return idSet;
        } catch (CacheException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<FloorModel> selectFloorByParking(long building) {
        Set<Long> floorIds = selectFloorIdByParking(building);
        List<FloorModel> floorModels = new ArrayList<FloorModel>();
        BuildingModel buildingModel = getBuildingById(building);
        if (buildingModel == null || floorIds == null) {
            return floorModels;
        }

        for (Long floorId : floorIds) {
            for (FloorModel floorModel : buildingModel.getFloorList()) {
                if (floorModel == null) {
                    continue;
                }
                if (floorModel.getId() == floorId) {
                    floorModels.add(floorModel);
                }
            }
        }
        return floorModels;
    }

    private List<? extends PoiModel> filterPoiListByDistance(List<PoiModel> data,
                                                             CoordinateModel coordinate,
                                                             boolean webMercator, float radius) {
        return filterPoiListByDistance(data, coordinate, webMercator, radius, null);
    }

    private List<? extends PoiModel> filterPoiListByDistance(List<PoiModel> data,
                                                             CoordinateModel coordinate,
                                                             boolean webMercator, float radius,
                                                             PoiFilter poiFilter) {
        if (radius <= 0 || data == null || data.size() == 0
                || coordinate == null) {
            return Collections.emptyList();
        }

        CoordinateModel realCoordinate = webMercator ? coordinate
                : _lonLat2WebMercator(coordinate);

        ArrayList<PoiModelWrapper> result = new ArrayList<PoiModelWrapper>();

        for (PoiModel poiModel : data) {
            CoordinateModel poiCoordinateModel = poiModel.getCoordinateModel();
            // Rows without a coordinate can't be measured and are skipped.
            if (poiCoordinateModel == null) {
                continue;
            }

            // A filter returning true means drop this row.
            if (poiFilter != null && poiFilter.onFilter(poiModel)) {
                continue;
            }

            double offsetX = Math.abs(realCoordinate.getX() - poiCoordinateModel.getX());
            double offsetY = Math.abs(realCoordinate.getY() - poiCoordinateModel.getY());

            double tempDistance = Math.sqrt(offsetX * offsetX + offsetY * offsetY);
            if (tempDistance < radius) {
                // Each wrapper records the query point and the computed distance next to the POI,
                // so the sort below needs no second calculation.
                result.add(new PoiModelWrapper(poiModel, realCoordinate.getX(),
                        realCoordinate.getY(), tempDistance));
            }

        }

        if (result.size() > 0) {
            // Sorts ascending by distance, nearest first; Double.compare keeps the ordering
            // consistent.
            Collections.sort(result, new Comparator<PoiModelWrapper>() {
                @Override
                public int compare(PoiModelWrapper lhs, PoiModelWrapper rhs) {
                    return Double.compare(lhs.getDistance(), rhs.getDistance());
                }
            });
        }

        return result;
    }

    /**
     * Throws IllegalArgumentException unless a model for currentMapId is in memory. This also
     * fails after destroy(), setDataAdapter(non-null) or deleteCache of the current map.
     */
    private void precondition() {
        if (currentMapId == -1 || memoryCache == null || memoryCache.get(currentMapId) == null) {
            throw new IllegalArgumentException("you must call requestMapData !!!");
        }
    }

    /**
     * Copies the base headers so the shared map stays unchanged. If-None-Match is added only for a
     * non-empty eTag, so a null tag asks for the full file.
     */
    private HashMap<String, String> _generateRequestMapDataHeaders(String eTag) {
        HashMap<String, String> requestHeaders = new HashMap<String, String>();
        requestHeaders.putAll(headers);

        requestHeaders.put("Accept", "*/*");

        if (!TextUtils.isEmpty(eTag)) {
            requestHeaders.put("If-None-Match", eTag);
        }

        return requestHeaders;
    }

    /**
     * HOST is part of the format string and the id fills %s; for map id 42 the path ends in
     * "/map/42/file".
     */
    private String _generateRequestMapDataUrl(long mapId) {
        return String.format(HOST + "/map/%s/file", mapId);
    }

    /**
     * Entry for both map request paths. Throws NullPointerException for a null callback and
     * IllegalArgumentException once httpManager has been destroyed.
     */
    private void _requestMapData(final long mapId, final IDataSource.CallBack<MapModel> callBack,
                                 final String eTag) {
        if (callBack == null)
            throw new NullPointerException("callBack must not null!");

        if (httpManager != null && !httpManager.isDestroy()) {
            httpManager.doGet(_generateRequestMapDataUrl(mapId), new com.obrilio.nagrand.io.http.CallBack<MapModel>() {

                @Override
                public MapModel formatData(int code,
                                           Map<String, List<String>> responseHeaders,
                                           String data) {

                    // formatData only builds a model from a 200 reply; it returns null for any
                    // other code, which onSuccess then treats as a cache fallback.
                    if (code == HttpURLConnection.HTTP_OK) {
                        try {
                            // When the reply has no etag header, the map id itself is stored as
                            // the cache key.
                            String eTag = mapId + "";

                            if (responseHeaders != null) {
                                // The header is looked up under the lowercase name etag, and only
                                // the first value is used.
                                List<String> eTags = responseHeaders.get("etag");
                                if (eTags != null && eTags.size() > 0) {
                                    eTag = eTags.get(0);
                                }
                            }

                            // A parse failure throws into the outer catch, which returns null and
                            // so leads to a cache fallback instead of an error from here.
                            MapModel mapModel = DataSourceHelper.json2MapModel(context, cacheModelFactory, eTag, data);

                            try {
                                // The old cache is cleared before the new model is saved. Cache
                                // errors are only printed, so the freshly parsed model is still
                                // returned even when saving fails.
                                cacheManager.deleteCache(context, mapId);
                                cacheManager.saveCache(context, mapId, mapModel);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return mapModel;
                        } catch (Exception e) {
                            return null;
                        }
                    }

                    return null;
                }

                @Override
                public void onSuccess(int code,
                                      Map<String, List<String>> responseHeaders,
                                      MapModel mapModel) {
                    if (mapModel == null) {
                        callBackFromCache(code, null);
                    } else {
                        memoryCache.put(mapId, mapModel);
                        currentMapId = mapId;
                        callBack.onSuccess(code, mapModel);
                    }
                }

                // Shared by onSuccess and onError, so network errors and non-200 replies follow
                // the same rule set by netErrorUseCache. The exception is null when this comes
                // from onSuccess.
                private void callBackFromCache(int code, Exception e) {
                    if (code != HttpURLConnection.HTTP_NOT_MODIFIED && !netErrorUseCache) {
                        callBack.onError(new ErrorStatus(e, code, "request data error !!!"));
                    } else {
                        // 304, 网络失败时加载本地缓存
                        MapModel mapModel = loadCache(context, mapId);
                        if (mapModel != null) {
                            memoryCache.put(mapId, mapModel);
                            currentMapId = mapId;
                            callBack.onSuccess(code, mapModel);
                        } else {
                            callBack.onError(new ErrorStatus(e, code, "load from cache error !!!"));
                        }
                    }
                }

                @Override
                public void onError(ErrorStatus errorStatus) {
                    callBackFromCache(errorStatus.code, errorStatus.exception);
                }
            }, null, _generateRequestMapDataHeaders(eTag));
        } else {
            throw new IllegalArgumentException("is destroy !!!");
        }
    }

    /**
     * Coordinates are narrowed to float before conversion; the converted pair comes back as x then
     * y.
     */
    private CoordinateModel _lonLat2WebMercator(CoordinateModel coordinateModel) {
        double[] vals = DataUtil.lonLat2WebMercator((float) coordinateModel.getX(),
                (float) coordinateModel.getY());
        return new CoordinateModel(vals[0], vals[1]);
    }

    /**
     * Database lookup by floor id, independent of the current map's building list; null for a
     * negative id, a missing FloorDao or a CacheException.
     */
    private FloorModel _selectFloorModelById(long floorId) {
        if (floorId < 0) {
            return null;
        }

        try {
            FloorDao floorDao = cacheManager.getFloorDao();
            if (floorDao == null) {
                return null;
            }

            return floorDao.query(floorId);
        } catch (CacheException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one planar graph file path for this map only to find its parent folder, then deletes
     * that folder with everything in it.
     */
    private void deletePlanarGraphFiles(long mapId) {
        String planarGraphPath = FilePathFactory.makePlanarGraphFilePath(context, mapId, 0);
        File parent = new File(planarGraphPath).getParentFile();
        if (parent.exists()) {
            deleteFile(parent, true);
        }

    }

    /**
     * Recursive delete. Plain files and empty folders are always removed; a non-empty folder has
     * its children removed and is removed itself only when isDeleteCurrentFile is true. Any
     * exception stops the walk without being reported.
     */
    private void deleteFile(File file, boolean isDeleteCurrentFile) {
        if (null == file || !file.exists())
            return;
        try {
            if (file.isFile()) {
                file.delete();
                return;
            }
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                deleteFile(f, true);
            }
            if (isDeleteCurrentFile)
                file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Parses the planar graph file and returns true as soon as the point lies inside any feature
     * of its Frame layer; it returns false when that layer is absent.
     */
    private boolean isLocationInPlanarGraph(CoordinateModel coordinate, String filePath) {
        if (coordinate == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        PlanarGraph planarGraph = PlanarGraph.createPlanarGraph(context, filePath);
        FeatureCollection frameCollection = getLayerInPlanarGraph(planarGraph, "Frame");
        if (frameCollection == null) {
            return false;
        }

        for (int i = 0; i < frameCollection.getSize(); i++) {
            Feature feature = frameCollection.getFeature(i);
            if (feature != null) {
                if (isLocationInFeature(feature, coordinate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Layer names are compared case-insensitively, and the first matching layer wins.
     */
    private FeatureCollection getLayerInPlanarGraph(PlanarGraph planarGraph, String layerName) {
        if (planarGraph == null || TextUtils.isEmpty(layerName)) {
            return null;
        }

        for (int i = 0; i < planarGraph.getLayerCount(); i++) {
            FeatureCollection featureCollection = planarGraph.getFeatures(i);
            if (featureCollection != null && featureCollection.getName().equalsIgnoreCase(layerName)) {
                return featureCollection;
            }
        }

        return null;
    }

    /**
     * Copies the feature's coordinates into an array and hands it to Algorithm.insidePolygon with
     * the point's x and y.
     */
    private boolean isLocationInFeature(Feature feature, CoordinateModel coordinate) {
        if (feature == null || coordinate == null) {
            return false;
        }

        CoordinateSequence coordinateSequence = feature.getGeometry().getCoordinates();
        if (coordinateSequence == null) {
            return false;
        }
        Coordinate coordinates[] = new Coordinate[coordinateSequence.size()];
        for (int i = 0; i < coordinateSequence.size(); i++) {
            Coordinate temp = coordinateSequence.getCoordinate(i);
            // Null coordinates are not copied, so their slots stay null in the array given to
            // insidePolygon.
            if (temp != null) {
                coordinates[i] = temp;
            }
        }
        return Algorithm.insidePolygon(coordinates, coordinate.getX(), coordinate.getY());
    }

}
