/*
 * Declares the data access contract for indoor map data: requesting, caching and deleting map data
 * by version, and looking up buildings, floors and POIs. It also covers nearby and type-based POI
 * queries around a coordinate, category and logo-path lookups, and floor identifier conversions.
 * Floors are addressed by a building id together with an int floor number. Requested map data is
 * delivered through CallBack, either as onSuccess with an int action code and the result, or as
 * onError with an ErrorStatus.
 */
package com.obrilio.nagrand.mj.datasource;

import android.content.Context;

import com.obrilio.nagrand.io.DataAdapter;
import com.obrilio.nagrand.io.IDataSource;
import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.mj.model.MJCategoryModel;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;

import java.util.List;
import java.util.TreeMap;

public interface IMJDataSource {

    Context getContext();

    public IDataSource getDataSource();

    /**
     * The two-argument overload takes no isAsync flag.
     */
    public void requestMapData(long mapVersion, boolean isAsync, CallBack<MapModel> callBack);

    public void requestMapData(long mapVersion, CallBack<MapModel> callBack);

    public MapModel loadCache(Context context, long mapVersion);

    public void deleteCache(long mapVersion);

    /**
     * Takes no map version, unlike the overload above.
     */
    public void deleteCache();

    public void destroy();

    public long getCurrentMapId();

    public MapModel getCurrentMapModel();

    public BuildingModel getDefaultBuilding();

    public BuildingModel getBuildingById(long buildingId);

    public FloorModel getFloorById(long buildingId, int floorNum);

    /**
     * distance limits how far from coordinateModel results may lie, and isWebMercator states which
     * projection the coordinate uses.
     */
    public List<PoiModel> selectNearShopList(CoordinateModel coordinateModel, boolean isWebMercator, long buildingId,
                                             int floorNum, float distance);

    public List<PoiModel> selectNearParkingList(CoordinateModel coordinateModel, boolean isWebMercator, long buildingId,
                                                int floorNum, float distance);

    /**
     * Reports whether the coordinate is accepted for the given floor of the building.
     */
    public boolean verifyLocation(CoordinateModel coordinateModel, int floorNum, boolean isWebMercator, long buildingId);

    /**
     * Same check as above with an explicit destination floor.
     */
    public boolean verifyLocation(CoordinateModel coordinateModel, int floorNum, boolean isWebMercator, long buildingId,
                                  int destFloorNum);

    public List<MJCategoryModel> selectAllCategoryByBuilding(long buildingId);

    public List<PoiModel> selectShopByKeyWord(long buildingId, String filter);

    public List<PoiModel> selectPoiByType(long buildingId, String nodeType);

    public List<PoiModel> selectPoiByType(long buildingId, int floorNum, String nodeType);

    public List<PoiModel> selectPoiByType(long buildingId, int floorNum, String nodeType,
                                          CoordinateModel coordinateModel, boolean isWebMercator, float distance);

    /**
     * Keyed by Integer in a TreeMap, so entries iterate in ascending key order; the same holds for
     * selectFloorIdByParking.
     */
    public TreeMap<Integer, String> getAllFloorInfoModel(long buildingId);

    public PoiModel selectPoiModelById(long poiId);

    public String getFloorNameById(long buildingId, int floorNum);

    public String getFloorAddressById(long buildingId, int floorNum);

    public PoiModel selectParkingByName(long buildingId, int floorNum, String name);

    /**
     * The floorNums varargs may be left empty.
     */
    public List<PoiModel> selectParkingByName(long buildingId, String name, int... floorNums);

    /**
     * 获取显示的图片的路径,path添加到头部
     *
     * @param poiModel
     * @return path
     */
    public String getLogoPath(PoiModel poiModel);

    /**
     * 获取显示的图片的路径,path添加到头部
     *
     * @param poiId
     * @return path
     */
    public String getLogoPath(long poiId);

    /**
     * 获取显示的图片的路径,path添加到头部
     *
     * @param name
     * @return path
     */
    public String getLogoPath(String name);

    public TreeMap<Integer, String> selectFloorIdByParking(long buildingId);

    /**
     * 通过poi获取该poi所在楼层
     *
     * @param poi
     * @return
     */
    public int getFloorIdByPoi(PoiModel poi);

    void setDataAdapter(DataAdapter adapter);

    /**
     * One overload picks the nearest floor by category type, the other by a given POI list.
     */
    public int getNearestFloorId(long buildingId, int floorNumber, String categoryType);

    public int getNearestFloorId(long buildingId, int floorNumber,List<PoiModel> poiModels);

    public MJCategoryModel getCategoryByPoi(PoiModel poi);

    public MJCategoryModel getCategoryByPoiId(long  poiId);

    public List<PoiModel> selectPoiModelsByIds(List<Long> ids);

    /**
     * Turns a building's int floor number into a long floor id; transFloorIdFromTJ2MJ maps a long
     * floor id back to an int floor number.
     */
    public long transFloorIdFromMJ2TJ(long buildingId,int floorNum);

    public int transFloorIdFromTJ2MJ(long buildingId,long floorId);

    /**
     * Generic over the result type, so the same callback shape serves any requested data.
     */
    public interface CallBack<T> {

        void onSuccess(int action, T data);

        void onError(ErrorStatus error);

    }

}
