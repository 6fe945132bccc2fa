/*
 * Plans indoor navigation routes and splits them per floor for display. A request is checked
 * against the data source, recorded in a reusable point builder and sent to NavigateManager with
 * the start converted to Web Mercator. The result comes back through the completion callback
 * installed by setRequestNavigateListener, so that method must be called before a request or no
 * result is ever handled. On success the route is split into parts, one per planar-graph id in
 * engine order, each with its feature collection, floor ids, end points and connecting POI ids,
 * and stored under route index 0. Clipping works the same way: the part chosen in
 * clipFeatureCollectionByCoordinate is remembered and read when the clip result arrives, together
 * with the same-floor flag set while building the route.
 */
package com.obrilio.nagrand.mj.navigate;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.obrilio.nagrand.data.DataUtil;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.mj.datasource.IMJDataSource;
import com.obrilio.nagrand.mj.navigate.MJNavigateRouteInfo.Part;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.navigate.ConnectedInfo;
import com.obrilio.nagrand.navigate.NavigateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Public methods take and return longitude/latitude; points from the caller are converted to Web
 * Mercator before reaching NavigateManager, and points read back from it are converted back.
 */
class MJNavigateManager implements IMJNavigateManager {

    private static final String TAG = MJNavigateManager.class.getSimpleName();
    private IMJDataSource mDataSource = null;
    private NavigateManager mNavigateManager = null;
    /**
     * Created lazily by getNavigatePointBuilder and reused; each request overwrites its fields,
     * and route building later reads start, end and building back from it through
     * getNavigatePointInfo.
     */
    private MJNavigatePoint.Builder mMJNavigatePointBuilder = null;
    /**
     * Routes keyed by route index; handleNavigateData only writes key 0, so a new result replaces
     * the previous one.
     */
    private SparseArray<MJNavigateRouteInfo> mNavigateRoutes = new SparseArray<>();
    //请求导航回调状态
    private RequestNavigateListener mRequestNavigateListener = null;
    //是否为单层导航
    private boolean mIsSameFloor = true;
    //裁剪插画线回调
    private ClipNaviRouteListener mClipNaviRouteListener = null;
    //FeatureCollection表前缀
    private final String FEATURE_COLLECTION_PREFIX = "featureCollection";
    //FeatureCollection表index
    private static int collectionIndex = 0;

    /**
     * The NavigateManager is created here and owned by this instance; its completion callback is
     * only attached later, in setRequestNavigateListener.
     */
    public MJNavigateManager(IMJDataSource dataSource) {
        mNavigateManager = new NavigateManager();
        this.mDataSource = dataSource;
    }

    /**
     * 设置请求导航监听回调
     */
    @Override
    public void setRequestNavigateListener(RequestNavigateListener listener) {
        // Setting a listener also replaces the underlying completion callback, so only the latest
        // listener receives results. If this is never called, no navigation or clip result is
        // processed.
        mRequestNavigateListener = listener;

        //设置底层监听
        mNavigateManager.setOnNavigateComplete(new NavigateManager.OnNavigateComplete() {
            @Override
            public void onNavigateComplete(final NavigateManager.NavigateState state, final FeatureCollection featureCollection) {
                Log.e(TAG, "navigate request state : " + state);
                // Handling is posted to the main thread, so route storage, the same-floor flag and
                // every listener call happen there whatever thread delivers the callback.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            case OK:
                                // An OK from the engine still becomes FIELD when the route has no
                                // planar-graph parts, because handleNavigateData then stores
                                // nothing.
                                boolean isOK = handleNavigateData();
                                requestFinish(isOK ? NavigateState.OK : NavigateState.FIELD);
                                break;
                            case NAVIGATE_REQUEST_TIMEOUT:
                            case NAVIGATE_REQUEST_ERROR:
                                requestFinish(NavigateState.SERVER_ERROR);
                                break;
                            case NAVIGATE_NOT_FOUND:
                                requestFinish(NavigateState.NO_ROUTE_INFO);
                                break;
                            case SWITCH_NAVIGATE_SUCCESS:
                                //切换导航路线，暂不处理
                                break;
                            // Clip results rely on mCurPartId and mIsSameFloor, set earlier by
                            // clipFeatureCollectionByCoordinate and by the last route build.
                            case CLIP_NAVIGATE_SUCCESS:
                                handleClipNaviRoute(featureCollection);
                                break;
                            case CLIP_NAVIGATE_ERROR:
                                if (null != mClipNaviRouteListener) {
                                    mClipNaviRouteListener.endClipNaviRoute(false, null);
                                }
                                break;
                            // Any engine state not listed above is reported as FIELD.
                            default:
                                requestFinish(NavigateState.FIELD);
                        }
                    }
                });
            }
        });
    }

    /**
     * 导航请求
     *
     * @param buildingId 当前楼栋id
     * @param start 起点的经纬度
     * @param startFloor 请求导航的当前室内楼层id
     * @param end POI ID
     */
    @Override
    public void requestNavigateRoute(long buildingId, CoordinateModel start, int startFloor, long end, List<Long> finalWaypoint) {

        // Checks run in a fixed order and stop at the first failure, each reporting one state:
        // missing start, unknown end POI or one without coordinates, negative or different
        // building, unknown start floor, then an end floor id of 0 or no end longitude/latitude.
        if (null == start) {
            requestFinish(NavigateState.START_POINT_ILLEGAL);
            return;
        }

        PoiModel poiModel = mDataSource.selectPoiModelById(end);
        if (null == poiModel || null == poiModel.getCoordinateModel()) {
            requestFinish(NavigateState.END_POINT_ILLEGAL);
            return;
        }

        if (buildingId < 0 || poiModel.getBuildingId() != buildingId) {
            requestFinish(NavigateState.DIFFERENT_BUILDING);
            return;
        }

        FloorModel floorModel = mDataSource.getFloorById(buildingId, startFloor);
        if (null == floorModel) {
            requestFinish(NavigateState.START_POINT_ILLEGAL);
            return;
        }

        int endFloor = mDataSource.getFloorIdByPoi(poiModel);
        CoordinateModel pointEnd = poiModel.getLongitudeAndLatitude();

        if (endFloor == 0 || pointEnd == null) {
            requestFinish(NavigateState.END_POINT_ILLEGAL);
            return;
        }

        // The builder keeps these values after the request; route building reads the end POI id,
        // end point, start point and building id back from it when the engine answers.
        getNavigatePointBuilder()
                // 起点经纬度
                .start(start)
                //起点楼层ID
                .startFloorId(floorModel.getId())
                //起点是室内的某一层楼
                .startCustomId(startFloor)
                // 终点经纬度
                .end(pointEnd)
                //导航终点对应的平面图id
                .endFloorId(poiModel.getPlanarGraphId())
                //终点所在的楼层id
                .endCustomId(endFloor)
                //导航的终点POI id
                .endPoiId(end)
                //当前楼栋id
                .buildingId(buildingId);


        if (mNavigateManager == null) {
            requestFinish(NavigateState.FIELD);
        }

        // Only the start is converted here; the end goes to the engine as the POI's coordinate
        // model and planar-graph id, while its longitude/latitude is what the builder keeps.
        CoordinateModel startWebM = lonLat2WebMercator(start);

        //请求导航开始
        if (mRequestNavigateListener != null) {
            mRequestNavigateListener.requestStart();
        }

        //请求路径规划
        mNavigateManager.navigation(startWebM.getX(), startWebM.getY(), floorModel.getId(),
                poiModel.getCoordinateModel().getX(), poiModel.getCoordinateModel().getY(), poiModel.getPlanarGraphId());
    }


    /**
     * 根据导航路径ID获取到对应导航路径信息
     *
     * @param index 路径信息ID
     */
    private MJNavigateRouteInfo getRouteInfo(int index) {

        // The index is compared with the entry count and then used as a key; since only key 0 is
        // ever stored, index 0 finds the route and every other index gives null.
        if (index >= mNavigateRoutes.size()) {
            return null;
        }
        return mNavigateRoutes.get(index);
    }

    @Override
    public MJNavigatePoint getNavigatePointInfo() {
        // Reads the builder's current values, so the point reflects the last request made.
        return getNavigatePointBuilder().create();
    }

    @Override
    public int getRouteCount() {
        return null == mNavigateRoutes ? 0 : mNavigateRoutes.size();
    }

    @Override
    public int getPartCount(int index) {
        MJNavigateRouteInfo info = getRouteInfo(index);
        // An unknown route index yields 0 instead of failing; the getters below follow the same
        // pattern with their own defaults.
        return null == info ? 0 : info.getPartCount();
    }

    @Override
    public double getRouteTotalLength(int index) {
        MJNavigateRouteInfo info = getRouteInfo(index);
        return null == info ? 0 : info.getTotalLength();
    }

    @Override
    public List<Integer> getAllFloorIds(int index) {
        MJNavigateRouteInfo info = getRouteInfo(index);
        // Falls back to an empty list, which getFollowFloorIds then slices to an empty result.
        return null == info ? Collections.<Integer>emptyList() : info.getFloorIds();
    }

    @Override
    public List<Integer> getFollowFloorIds(int routeIndex, int floorId) {

        List<Integer> floorIds = getAllFloorIds(routeIndex);
        // The floors after floorId, or all of them when it is not on the route. The result is a
        // view backed by the route's list.
        return floorIds.subList(floorIds.indexOf(floorId) + 1, floorIds.size());
    }

    @Override
    public FeatureCollection getFeatureCollection(int routeIndex, int partIndex) {

        MJNavigateRouteInfo info = getRouteInfo(routeIndex);
        return null == info ? null : info.getFeatureCollection(partIndex);
    }

    @Override
    public CoordinateModel[] getExtremePoiCoord(int routeIndex, int partIndex) {
        MJNavigateRouteInfo.MJRoutePartInfo partInfo = getRoutePartInfo(routeIndex, partIndex);
        // Two entries, start point then end point; either may not have been set while building the
        // part if it had no matching connect ids.
        return null == partInfo ? null : new CoordinateModel[]{partInfo.getStartPoint(), partInfo.getEndPoint()};
    }

    @Override
    public long[] getExtremePoiId(int routeIndex, int partIndex) {
        MJNavigateRouteInfo.MJRoutePartInfo partInfo = getRoutePartInfo(routeIndex, partIndex);
        // Start POI id first, end POI id second; the start is -1 for a same-floor route.
        return null == partInfo ? null : new long[]{partInfo.getStartPoiId(), partInfo.getEndPoiId()};
    }

    @Override
    public List<Long> getStartConnectIds() {

        List<Long> connectIds = new ArrayList<>();
        List<Long> ids = null;

        // Collects the connect POI ids of the first part of every stored route, in route then
        // connect order, leaving out -1.
        for (int i = 0; i < mNavigateRoutes.size(); i++) {
            MJNavigateRouteInfo routeInfo = mNavigateRoutes.valueAt(i);
            if (null == routeInfo) {
                continue;
            }

            MJNavigateRouteInfo.MJRoutePartInfo firstPart = routeInfo.getFirstPart();
            if (null == firstPart) {
                continue;
            }

            ids = firstPart.getConnectId();

            for (Long id : ids) {
                if (id != -1) {
                    connectIds.add(id);
                }
            }
        }

        return connectIds;
    }

    @Override
    public List<Long> getConnectIdsInPart(int routeIndex, int partIndex) {
        MJNavigateRouteInfo routeInfo = getRouteInfo(routeIndex);
        return null == routeInfo ? null : routeInfo.getConnectIdsInPart(partIndex);
    }

    @Override
    public CoordinateModel getPointOfIntersectioanByPoint(CoordinateModel originalPosition) {

        if (null == originalPosition) {
            return null;
        }

        //转墨卡托坐标
        CoordinateModel pointM = lonLat2WebMercator(originalPosition);

        if (null == pointM) {
            return null;
        }

        // The engine answers in Web Mercator, so its point is converted back to longitude/latitude
        // before returning.
        Coordinate coordinate = mNavigateManager.getPointOfIntersectioanByPoint(new Coordinate(pointM.getX(), pointM.getY()));
        if (null == coordinate) {
            return null;
        }
        return webMercator2LonLat(new CoordinateModel(coordinate.getX(), coordinate.getY()));
    }

    @Override
    public double getMinDistanceByPoint(int routeIndex, CoordinateModel position) {

        if (null == position) {
            // -1 is returned for a missing position, before any conversion is attempted.
            return -1;
        }

        CoordinateModel pointM = lonLat2WebMercator(position);

        if (null == pointM) {
            return -1;
        }

        // The distance comes from the engine using the Mercator point, with no conversion of the
        // result.
        return mNavigateManager.getMinDistanceByPoint(new Coordinate(pointM.getX(), pointM.getY()));
    }

    @Override
    public void setClipNaviRouteListener(ClipNaviRouteListener listener){
        this.mClipNaviRouteListener = listener;
    }

    /**
     * 根据当前位置点裁剪路径相交线
     *
     * @param routeIndex 路径index
     * @param partIndex 路径进程index
     * @param coordinateModel 坐标经纬度
     */
    @Override
    public void clipFeatureCollectionByCoordinate(int routeIndex, int partIndex, CoordinateModel coordinateModel){

        // Returns silently for a missing coordinate or unknown part; no clip request is made then
        // and the clip listener is not called.
        if (null == coordinateModel) {
            return;
        }

        //转墨卡托坐标
        CoordinateModel pointM = lonLat2WebMercator(coordinateModel);

        if (null == pointM) {
            return;
        }

        MJNavigateRouteInfo.MJRoutePartInfo partInfo = getRoutePartInfo(routeIndex, partIndex);
        if (null == partInfo) {
            return;
        }

        // The part's real floor id, the planar-graph id from the route, is both the coordinate's
        // third value and the key the engine clips on.
        long floorRealId = partInfo.getFloorRealId();
        Coordinate coordinate = new Coordinate(pointM.getX(), pointM.getY(), floorRealId);
        // Stored before the request so handleClipNaviRoute knows which part's features to pass on;
        // a second clip before the first answer overwrites them.
        mCurRouteIndex = routeIndex;
        mCurPartId = partIndex;
        mNavigateManager.clipFeatureCollectionByCoordinate(coordinate, floorRealId);
    }

    @Override
    public void clear() {
        // Clears the engine and each route's contents, but the entries stay in mNavigateRoutes, so
        // getRouteCount does not change.
        mNavigateManager.clear();
        for (int i = 0; i < mNavigateRoutes.size(); i++) {

            MJNavigateRouteInfo routeInfo = mNavigateRoutes.valueAt(i);
            if (null == routeInfo) {
                return;
            }

            routeInfo.clear();
        }
    }

    @Override
    public SparseArray<MJNavigateRouteInfo> getAllRouteInfo() {
        // Returns the live map, not a copy; changes made by the caller act on this manager's
        // routes.
        return mNavigateRoutes;
    }

    @Override
    public MJNavigateRouteInfo.MJRoutePartInfo getRoutePartInfo(int routeInd, int partInd) {

        MJNavigateRouteInfo info = getRouteInfo(routeInd);
        // The part index is checked against the part map size before lookup; a route or part out
        // of range gives null.
        return null != info && partInd < info.getPartMap().size() ? info.getPartInfo(partInd) : null;
    }

    /**
     * 分包路径请求结果
     */
    private void requestFinish(NavigateState state) {
        if (mRequestNavigateListener != null) {
            mRequestNavigateListener.requestFinish(state);
        }
    }

    /**
     * 获取路径信息的构建
     */
    private MJNavigatePoint.Builder getNavigatePointBuilder() {
        return mMJNavigatePointBuilder == null ?
                mMJNavigatePointBuilder = new MJNavigatePoint.Builder() : mMJNavigatePointBuilder;
    }

    /**
     * Route and part chosen by the last clipFeatureCollectionByCoordinate call.
     */
    private int mCurRouteIndex = 0;
    private int mCurPartId = 0;
    private void handleClipNaviRoute(FeatureCollection featureCollection) {
        if (null == mClipNaviRouteListener) {
            return;
        }

        // A same-floor route has a single part, so the clipped collection is passed on whole; a
        // null collection counts as failure.
        if (mIsSameFloor) {
            mClipNaviRouteListener.endClipNaviRoute(featureCollection != null, featureCollection);
        } else {
            // Cross-floor: feature mCurPartId of the clipped collection is taken, plus feature
            // mCurPartId + 1 when present. With mCurPartId 1 and three features, features 1 and 2
            // are sent; with mCurPartId 2 only feature 2.
            Feature curFeature = null;
            if (featureCollection.getSize() > mCurPartId) {
                curFeature = featureCollection.getFeature(mCurPartId);
            }

            if (null == curFeature) {
                mClipNaviRouteListener.endClipNaviRoute(false, null);
                return;
            }

            // The chosen features go into a newly named collection from createFeatureCollection.
            FeatureCollection newFeatureCollection = createFeatureCollection();
            newFeatureCollection.addFeature(curFeature);
            if (featureCollection.getSize() > mCurPartId + 1) {
                Feature feature = featureCollection.getFeature(mCurPartId + 1);
                if (null != feature) {
                    newFeatureCollection.addFeature(feature);
                }
            }
            mClipNaviRouteListener.endClipNaviRoute(true, newFeatureCollection);
        }
    }

    /**
     * 处理SDK的导航返回数据
     *
     * @return 是否真的有数据
     */
    private boolean handleNavigateData() {

        // The route goes in under key 0; SparseArray.append with a key not above the last key
        // falls back to put, so any earlier route is replaced.
        MJNavigateRouteInfo routeInfo = new MJNavigateRouteInfo();
        if (assignRouteInfo(routeInfo)) {
            int routeIndex = 0;
            mNavigateRoutes.append(routeIndex, routeInfo);
            return true;
        }

        return false;
    }

    /**
     * 为RouteInfo赋值
     */
    private boolean assignRouteInfo(MJNavigateRouteInfo info) {

        if (info == null) {
            return false;
        }

        // 路径总长度
        info.setTotalLength(mNavigateManager.getTotalLineLength());
        // 根据平面图ID拆分路径段
        List<Part> parts = partByFloorIds(mNavigateManager.getAllPlanarGraphId());

        // The number of planar-graph ids decides the mode and sets mIsSameFloor for later clip
        // handling; no ids means no route and leaves the flag unchanged.
        if (parts.size() > 1) {
            mIsSameFloor = false;
            return assignDifferentFloorRoute(info, parts);
        } else if (parts.size() == 1) {
            mIsSameFloor = true;
            return assignSameFloorRoute(info, parts);
        } else {
            return false;
        }
    }

    /**
     * 同层路径信息赋值
     */
    private boolean assignSameFloorRoute(MJNavigateRouteInfo info, List<Part> parts) {

        // The do-while(false) is a block that break can leave early when the only part is null.
        boolean processOk;

        do {
            Part part = parts.get(0);
            if (part == null) {
                processOk = false;
                break;
            }

            MJNavigateRouteInfo.MJRoutePartInfo partInfo = new MJNavigateRouteInfo.MJRoutePartInfo();
            partInfo.setPartId(part.partId);

            // The part's floor id is a planar-graph id; the matching floor's custom id becomes the
            // floor id callers see, while the planar-graph id is kept as the real id. If no floor
            // is found neither is set and no floor id is added to the route.
            FloorModel floor = mDataSource.getDataSource().getFloorById(getNavigatePointInfo().getBuildingId(), part.floorId);
            if (floor != null) {
                int floorId = floor.getCustomId();
                info.addFloorId(floorId);
                partInfo.setFloorId(floorId);
                partInfo.setFloorRealId(part.floorId);
            }

            // A same-floor route has no connecting POI at its start, so -1 is stored;
            // getCoordinateByPoiId gives an empty coordinate for any negative id.
            partInfo.setStartPoiId(-1);
            partInfo.setEndPoiId(getNavigatePointInfo().getEndPoiId());
            partInfo.setEndPoint(getNavigatePointInfo().getEndPoint());

            // The engine's whole collection for this floor is used unchanged, unlike cross-floor
            // parts, which each get a single feature.
            FeatureCollection collection = mNavigateManager.getFeatureCollectionByKey(part.floorId);
            // 设置FeatureCollection给每一段Part
            partInfo.setFeatureCollection(collection);

            CoordinateModel coordinateModel = null;
            // The first coordinate of the first feature is taken as the part's start point,
            // converted back to longitude/latitude.
            if (collection != null && collection.getSize() > 0) {
                Feature feature = collection.getFirstFeature();
                if (feature != null) {
                    Coordinate coordinate = mNavigateManager.getCoordinateByFeature(feature, 0);
                    coordinateModel = coordinate != null ?
                            webMercator2LonLat(new CoordinateModel(coordinate.getX(), coordinate.getY())) : null;
                }
            }
            // 取不到路线起点时使用导航请求的起点
            partInfo.setStartPoint(coordinateModel == null ? getNavigatePointInfo().getStartPoint() : coordinateModel);
            partInfo.setConnectId(part.connectIds);

            info.addPartInfo(partInfo.getPartId(), partInfo);
            info.addCustomPartMap(part.partId, part);

            processOk = true;

        } while (false);

        return processOk;
    }

    /**
     * 跨层路径信息赋值
     */
    private boolean assignDifferentFloorRoute(MJNavigateRouteInfo info, List<Part> parts) {


        // Null parts are skipped but every other part is stored, so this method returns true for
        // any list it is given.
        for (Part part : parts) {

            if (part == null) {
                continue;
            }

            MJNavigateRouteInfo.MJRoutePartInfo partInfo = new MJNavigateRouteInfo.MJRoutePartInfo();
            partInfo.setPartId(part.partId);

            FloorModel floor = mDataSource.getDataSource().getFloorById(getNavigatePointInfo().getBuildingId(), part.floorId);
            if (floor != null) {
                int floorId = floor.getCustomId();
                info.addFloorId(floorId);
                partInfo.setFloorId(floorId);
                partInfo.setFloorRealId(part.floorId);
            }

            CoordinateModel startPoint = null;
            FeatureCollection collection = mNavigateManager.getFeatureCollectionByKey(part.floorId);
            // featureIndex picks which of the floor's features this visit uses: for planar-graph
            // ids [10, 20, 10], parts 0 and 1 take feature 0 of their floor and part 2 takes
            // feature 1 of floor 10.
            Feature feature = collection.getFeature(part.featureIndex);
            if (feature != null) {
                FeatureCollection newCollection = createFeatureCollection();
                newCollection.addFeature(feature);
                partInfo.setFeatureCollection(newCollection);

                // Only the first part reads a start point from its line; it is used below when
                // that part has a single connect id.
                if (part.partId == 0) {
                    Coordinate coordinate = mNavigateManager.getCoordinateByFeature(feature, 0);
                    startPoint = coordinate != null ? webMercator2LonLat(new CoordinateModel(coordinate.getX(), coordinate.getY())) : null;
                }
            }

            // Start and end come from connect POIs where the part has them and from the request
            // otherwise. With two or more ids the first is the start and the last the end. With
            // one id, the first part ends at it and the last part starts at it. A middle part with
            // one id, or any part with none, gets no start or end set here.
            int connect_size = part.connectIds.size();
            if (connect_size > 0) {

                if (connect_size > 1) {
                    //拥有两个poiID
                    partInfo.setStartPoiId(part.connectIds.get(0));
                    partInfo.setStartPoint(getCoordinateByPoiId(partInfo.getStartPoiId()));
                    partInfo.setEndPoiId(part.connectIds.get(connect_size - 1));
                    partInfo.setEndPoint(getCoordinateByPoiId(partInfo.getEndPoiId()));
                } else {
                    if (part.partId == 0) {
                        //拥有终点poiID
                        partInfo.setStartPoint(startPoint == null ? getNavigatePointInfo().getStartPoint() : startPoint);
                        partInfo.setEndPoiId(part.connectIds.get(connect_size - 1));
                        partInfo.setEndPoint(getCoordinateByPoiId(partInfo.getEndPoiId()));

                    } else if (part.partId == parts.size() - 1) {
                        //拥有起点poiID
                        partInfo.setStartPoiId(part.connectIds.get(0));
                        partInfo.setStartPoint(getCoordinateByPoiId(partInfo.getStartPoiId()));
                        partInfo.setEndPoiId(getNavigatePointInfo().getEndPoiId());
                        partInfo.setEndPoint(getNavigatePointInfo().getEndPoint());
                    }
                }

            }
            partInfo.setConnectId(part.connectIds);

            info.addPartInfo(partInfo.getPartId(), partInfo);
            info.addCustomPartMap(part.partId, part);
        }

        return true;
    }

    /**
     * 根据平面图ID将路径拆分
     */
    private List<Part> partByFloorIds(long[] floorIds) {

        // Part ids run 0, 1, 2 in the engine's planar-graph order, so a part id equals its list
        // position, which assignDifferentFloorRoute uses when comparing with parts.size() - 1.
        List<Part> parts = new ArrayList<>();
        int partId = 0;

        for (long floorId : floorIds) {
            Part part = new Part();
            // set part id;
            part.partId = partId;
            // set floor id;
            part.floorId = floorId;
            // set feature index
            part.featureIndex = calculateIndexFromParts(parts, floorId);
            // add part
            parts.add(part);

            ++partId;
        }

        // set connect id
        partConnectInfos(parts);
        return parts;
    }

    /**
     * 通过与part相互比较，计算出当前的floorId在其中的feature的index
     */
    private int calculateIndexFromParts(List<Part> parts, long id) {

        // Counts parts already added on the same floor before the current one is added: the first
        // visit to a floor gives 0, the second 1.
        int index = 0;

        for (int i = 0; i < parts.size(); ++i) {

            Part part = parts.get(i);
            if (part != null && part.floorId == id) {
                ++index;
            }
        }

        return index;
    }

    /**
     * 切割路径段
     */
    private void partConnectInfos(List<Part> parts) {

        // Connect infos are taken in order. Each change of floor id moves to the next part, and an
        // info whose floor does not match that part is dropped. For parts on [10, 20] and infos on
        // floors [10, 20, 20], part 0 gets one id and part 1 gets two. Null infos are skipped
        // without advancing, and infos after the last part are dropped.
        ConnectedInfo[] infos = mNavigateManager.getConnectInfo();
        // Nothing is assigned when the engine returns no connect info or there are no parts.
        if (infos.length > 0 && !parts.isEmpty()) {
            int partIndex = 0;
            long floorId = parts.get(partIndex).floorId;

            for (ConnectedInfo connectedInfo : infos) {

                if (connectedInfo == null) {
                    continue;
                }

                long id = connectedInfo.getFloorId();
                if (id != floorId) {
                    ++partIndex;

                    floorId = id;

                    if (partIndex >= parts.size()) {
                        break;
                    }
                    if (floorId != parts.get(partIndex).floorId) {
                        continue;
                    }
                }

                parts.get(partIndex).connectIds.add(connectedInfo.getPoiId());
            }
        }
    }

    public CoordinateModel webMercator2LonLat(CoordinateModel coordinateModel) {

        // DataUtil returns floats, longitude first, so the result carries float precision.
        float[] lonLat = DataUtil.webMercator2lonLat(coordinateModel.getX(), coordinateModel.getY());

        return new CoordinateModel(lonLat[0], lonLat[1]);
    }

    public CoordinateModel lonLat2WebMercator(CoordinateModel coordinateModel){
        // x is taken as longitude and y as latitude, each narrowed to float before projection.
        double[] webMercator = DataUtil.lonLat2WebMercator((float)coordinateModel.getX(), (float)coordinateModel.getY());
        return new CoordinateModel(webMercator[0], webMercator[1]);
    }

    /**
     * 创建Feature表
     */
    private FeatureCollection createFeatureCollection() {
        // The counter is static, so names stay distinct across all instances in the process:
        // featureCollection0, featureCollection1 and so on.
        FeatureCollection featureCollection = new FeatureCollection(FEATURE_COLLECTION_PREFIX + collectionIndex);
        ++collectionIndex;
        return featureCollection;
    }

    private CoordinateModel getCoordinateByPoiId(long poiId) {
        // Negative ids, including the -1 used for no start POI, and a missing data source give an
        // empty CoordinateModel rather than null; an unknown POI does too.
        if (mDataSource == null || poiId < 0) {
            return new CoordinateModel();
        }

        PoiModel poiModel = mDataSource.selectPoiModelById(poiId);
        return (poiModel == null) ? new CoordinateModel() : poiModel.getLongitudeAndLatitude();
    }
}
