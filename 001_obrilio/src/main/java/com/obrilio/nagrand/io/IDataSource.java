package com.obrilio.nagrand.io;

import android.content.Context;

import com.obrilio.nagrand.io.http.ErrorStatus;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CategoryModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;

import java.util.List;
import java.util.Set;

/**
 * 数据接口
 * 负责对应用提供地图、PlanarGraph更新与查询
 * PlanarGraph数据存储在本地，且每个楼层可分别对应一份数据
 */
public interface IDataSource {

    /**
     * 获取地图数据
     * @param mapId 地图ID
     * @param callBack 回调
     */
    void requestMapData(long mapId, CallBack<MapModel> callBack);

    /**
     * 获取地图数据
     * @param mapId 地图ID
     * @param useCache 是否用本地缓存
     * @param callBack 回调
     */
    void requestMapData(long mapId, boolean useCache, CallBack<MapModel> callBack);

    /**
     * 访问一个可以供用户查询的URL
     * @param url 访问的URL
     */
    void requestData(String url, com.obrilio.nagrand.io.http.CallBack httpCallBack);

    /**
     * 获取当前地图ID
     * @return 地图ID
     */
    long getCurrentMapId();

    /**
     * 获取当前地图Model
     * @return MapModel
     */
    MapModel getCurrentMapModel();

    /**
     * 根据建筑ID获取建筑对象
     * @param buildingId 建筑ID
     * @return BuildingModel
     */
    BuildingModel getBuildingById(long buildingId);

    /**
     * 根据楼层ID获取楼层对象
     * @param buildingId 建筑ID
     * @param floorId 楼层ID
     * @return FloorModel
     */
    FloorModel getFloorById(long buildingId, long floorId);


    /**
     * 加载指定地图缓存
     * @param mapId 地图ID
     * @return MapModel
     */
    MapModel loadCache(Context context, long mapId);

    /**
     * 删除某个缓存
     * @param mapId 要删除的 id
     */
    void deleteCache(long mapId);

    /**
     * 删除全部缓存
     */
    void deleteCache();

    /**
     * 释放资源
     */
    void destroy();

    Context getContext();

    /**
     * 根据位置查询附近的店铺
     * @param coordinate 当前位置
     * @param webMercator 坐标是否为 Web 墨卡托坐标
     * @param buildingId 建筑ID
     * @param floorId 楼层ID
     * @param radius 范围
     * @return 数组
     */
    List<? extends PoiModel> selectNearShopList(CoordinateModel coordinate, boolean webMercator, long buildingId, long floorId, float radius);

    /**
     * 根据位置查询附近的车位
     * @param coordinate 当前位置
     * @param webMercator 坐标是否为 Web 墨卡托坐标
     * @param buildingId 建筑ID
     * @param floorId 楼层ID
     * @param radius 范围
     * @return 数组
     */
    List<? extends PoiModel> selectNearParkingList(CoordinateModel coordinate, boolean webMercator, long buildingId, long floorId, float radius);

    /**
     * Argument order differs from selectNearShopList: the located floor's id comes second, then
     * webMercator, then buildingId and floorId.
     */
    boolean verifyLocation(CoordinateModel coordinate, long locationFloorId, boolean webMercator, long buildingId, long floorId);

    /**
     * 根据建筑查询分类
     * @param buildingId 建筑ID
     * @return 数组
     */
    List<CategoryModel> selectAllCategoryByBuilding(long buildingId);

    /**
     * 根据关键字查询Poi
     * @param mapId 地图ID
     * @param keyWord 关键字
     * @return 数组
     */
    List<PoiModel> selectShopByKeyWord(long mapId, String keyWord);

    /**
     * 根据Type查询Poi
     * @param buildingId 建筑ID
     * @param floorId 楼层ID
     * @param categoryId Type
     * @return 数组
     */
    List<? extends PoiModel> selectPoiByType(long buildingId, long floorId, long categoryId);

    /**
     * Multi-type form of selectPoiByType; unlike the single-type form, it returns List<PoiModel>
     * rather than a wildcard list.
     */
    List<PoiModel> selectPoiByType(long buildingId, long floorId, List<Long> categoryIds);

    /**
     * 查询附近的的poi
     * @param buildingId 建筑ID
     * @param floorId 楼层ID
     * @param categoryId 种类ID
     * @param coordinate 当前的位置
     * @param webMercator 坐标是否为 Web 墨卡托坐标
     * @param radius 查找的范围
     * @return 数组
     */
    List<? extends PoiModel> selectPoiByType(long buildingId, long floorId, long categoryId, CoordinateModel coordinate, boolean webMercator, float radius);

    /**
     * Multi-type form of the nearby query; coordinate, webMercator and radius mean the same as in the
     * single-type overload.
     */
    List<? extends PoiModel> selectPoiByType(long buildingId, long floorId, List<Long> categoryIds, CoordinateModel coordinate, boolean webMercator, float radius);

    /**
     * The result for an unknown buildingId, and likewise for unknown ids in the lookups below, is
     * left to the implementation.
     */
    List<FloorModel> getAllFloorModel(long buildingId);

    PoiModel selectPoiModelById(long poiId);

    String selectFloorNameById(long floorId);

    String selectFloorAddressById(long floorId);

    /**
     * 根据地图 id 和停车场名称查询所有的停车场
     * @param mapId 地图ID
     * @param name 停车场名称
     * @return 地图/停车场
     */
    PoiModel selectParkingByName(long mapId, String name);

    /**
     * 根据地图 ids 和停车场名称查询所有的停车场
     * @param name Poi字段相应
     * @param mapIds 地图ID
     * @return 多个停车场
     */
    List<PoiModel> selectParkingByName(String name, long... mapIds);

    /**
     * 根据 poi 获取相应的网络Logo地址
     * @param poi PoiModel
     * @return logoPath网络地址
     */
    String getLogoPath(PoiModel poi);

    /***
     * 根据 poiId 获取相应的网络Logo地址
     * @param poiId PoiId
     * @return logoPath网络地址
     */
    String getLogoPath(long poiId);

    /**
     * 根据 poi 获取相应的文件路径
     * @param logo Poi内容
     * @return logoPath 本地地址
     */
    String getLogoPath(String logo);

    /**
     * 根据 building 获取有停车场分布的floorIds
     * @param buildingId buildingId
     * @return floorId
     */
    Set<Long> selectFloorIdByParking(long buildingId);

    /**
     * 根据 building 获取有停车场分布的floors
     * @param buildingId buildingId
     * @return floors
     */
    List<FloorModel> selectFloorByParking(long buildingId);

    /**
     * 配备CacheModelFactory使用
     * 用来指定缓存存储 Model 的类型, 需要实现DataAdapter
     *
     * @param dataAdapter DataAdapter
     */
    void setDataAdapter(DataAdapter dataAdapter);

    /**
     * 根据 pois 查询poiModel
     * @param ids poiId
     * @return model列表
     */
    List<PoiModel> selectPoiModelsByIds(List<Long> ids);

    /**
     * 根据楼层 floor 查询楼层设施 poiModel
     * @param floorId floorId
     * @return model列表
     */
    List<PoiModel> selectFacilityByFloor(long floorId);

    /**
     * Generic over the payload; map requests deliver a MapModel. Errors arrive as ErrorStatus
     * instead.
     */
    interface CallBack<T> {

        /**
         * 回调成功
         * @param t Object
         */
        void onSuccess(int code, T t);

        /**
         * 回调失败
         * @param errorStatus ErrorStatus
         */
        void onError(ErrorStatus errorStatus);
    }

    /**
     * Returns a boolean per PoiModel so callers can decide which POIs to keep.
     */
    interface PoiFilter {
        boolean onFilter(PoiModel poiModel);
    }

}
