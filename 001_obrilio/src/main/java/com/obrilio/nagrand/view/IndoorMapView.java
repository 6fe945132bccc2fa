/*
 * Wraps a MapView and an IDataSource into one indoor-map facade that tracks the current map,
 * building and floor ids, loads floor plans from files, and keeps POI selection and highlight
 * state. Selection is kept in id lists: selected POIs, facilities drawn as highlight points, and
 * the collision-detection filter ids given to the map so that they can be reapplied on resume.
 * Highlight points and navigation routes go on their own FeatureLayers, created on first use and
 * removed whenever a new plan is loaded. Moves, zooms and rotations call doRefresh, which queues
 * timed messages on a background HandlerThread to refresh the overlay controller while the map
 * animates.
 */
package com.obrilio.nagrand.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.DataUtil;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.MapElement;
import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.GeometryFactory;
import com.obrilio.nagrand.io.FilePathFactory;
import com.obrilio.nagrand.io.IDataSource;
import com.obrilio.nagrand.io.IDataSourceFactory;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PlanarGraphModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.overlay.OverlayCell;
import com.obrilio.nagrand.view.overlay.OverlayController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Every method after construction expects the constructor to have run to the end, because it is
 * the constructor that starts the refresh thread and the map view.
 */
public class IndoorMapView {

    /**
     * 在刷新线程中处理消息, 调用OverlayController的refresh.
     * 新的刷新请求会取消尚未执行的刷新消息.
     */
    private static class RefreshHandler extends Handler {
        /**
         * The weak reference lets the MapView be collected while refresh messages are still
         * queued; once it is gone, any remaining messages do nothing.
         */
        private WeakReference<MapView> mMapViewRef = null;

        public RefreshHandler(MapView mapView, Looper looper) {
            super(looper);
            this.mMapViewRef = new WeakReference<MapView>(mapView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mMapViewRef != null) {
                MapView mapView = mMapViewRef.get();
                if (mapView != null && mapView.getOverlayController() != null) {
                    mapView.getOverlayController().refresh();
                }
            }
        }
    }

    /**
     * Taken from the data source, not from the view, and used to build plan file paths in
     * switchFloor.
     */
    private Context mContext = null;

    private MapView mMapView = null;
    private IDataSource mDataSource = null;

    private FeatureLayer mNaviRouteLayer = null;

    private FeatureLayer mHLFacilityLayer = null;

    /**
     * -1 means no building is known yet; getBuildingModel and getFloorModel return null for any
     * negative id.
     */
    private long mCurBuildingId = -1;
    private long mCurFloorId = -1;
    /**
     * Starts as the data source's current map id and is updated on each plan change or through
     * setMapId.
     */
    private long mCurMapId = -1;

    /**
     * Tracks whether mNaviRouteLayer has been added to the map; detachNaviRouteLayer resets it so
     * the next route creates a new layer.
     */
    private boolean isAttachNavigateLayer = false;

    private int mSelectedColor = Color.RED;

    /**
     * Ids of POIs selected one by one; the contains checks before each add keep an id from being
     * listed twice.
     */
    private List<Long> mSelectPois = new ArrayList<>();
    /**
     * Ids of facilities highlighted through the batch methods; their point features survive
     * clearSelectedPois, which redraws them.
     */
    private List<Long> mPublicFacilities = new ArrayList<>();
    /**
     * Mirrors every filter id given to the map, so onResume can clear the map's filter and add the
     * same ids back.
     */
    private List<Long> mCollisionDetectionIds = new ArrayList<>();

    // 地图界面恢复时, 重新设置高亮设施的碰撞检测过滤
    public void onResume() {
        // The filter is cleared before the saved ids are added back, so an id is not filtered
        // twice; detection then runs again with the restored filter.
        if (mMapView != null) {
            mMapView.onResume();
            mMapView.clearFacilityCollisionDetectionFilter();
            if (!mCollisionDetectionIds.isEmpty()) {
                for(long id : mCollisionDetectionIds) {
                    mMapView.addFacilityCollisionDetectionFilter(id);
                }
            }
            mMapView.doCollisionDetection();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * Rejects a null view or data source, so later methods can rely on both; mRefreshThread is a
     * field initializer and already exists here even though it is declared further down.
     */
    public IndoorMapView(MapView view, IDataSource dataSource) {
        if (view == null) {
            throw new NullPointerException("IndoorMapView initialize error !!! mapView must not null");
        }

        if (dataSource == null) {
            throw new NullPointerException("IndoorMapView initialize error !!! dataSource must not null");
        }

        mMapView = view;

        mDataSource = dataSource;

        mContext = mDataSource.getContext();

        mCurMapId = mDataSource.getCurrentMapId();

        if (mMapView != null) {
            mMapView.start();
        }

        // The thread must be running before doRefresh, because HandlerThread.getLooper returns
        // null for a thread that has not been started.
        mRefreshThread.start();
    }

    public IndoorMapView(MapView view, Context context, String url, String appKey) {
        // An empty or null url falls back to the factory overload that takes only the context and
        // app key.
        this(view,
                !TextUtils.isEmpty(url) ? IDataSourceFactory.create(context, url, appKey) : IDataSourceFactory.create
                        (context, appKey));
    }

    public IndoorMapView(MapView view, String url, String appKey) {
        this(view, view.getContext(), url, appKey);
    }

    public IndoorMapView(MapView view, String appKey) {
        // Passing null as the url makes the three-argument constructor choose the data source made
        // from the app key alone.
        this(view, null, appKey);
    }

    public void updateDataId(long buildingId, long floorId) {
        mCurBuildingId = buildingId;
        mCurFloorId = floorId;
    }

    public MapView getMapView() {
        return mMapView;
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
    }

    /**
     * 设置MapView 的覆盖层View容器
     */
    public void setOverlayContainer(final ViewGroup v) {
        if (mMapView != null) {
            if (v != null) {
                mMapView.setOverlayContainer(v);
            }
        }
    }

    public void setOverlayController(OverlayController controller) {
        if (mMapView != null) {
            mMapView.setOverlayController(controller);
        }
    }

    public boolean addOverLayer(OverlayCell overlay) {
        // The map's add call reports success as 0; any other code, or a missing view, gives false.
        return mMapView != null && mMapView.addOverlay(overlay) == 0;
    }

    public boolean removeOverLayer(OverlayCell overlay) {
        return mMapView != null && mMapView.removeOverlay(overlay) == 0;
    }

    public boolean removeAllOverLayer() {
        return mMapView != null && mMapView.removeAllOverlay() == 0;
    }

    public void refreshMap() {
        if (mMapView != null && mMapView.getOverlayController() != null) {
            mMapView.getOverlayController().refresh();
        }
    }

    public MapOptions getMapOptions() {
        if (mMapView == null) {
            return null;
        }
        return mMapView.getMapOptions();
    }

    /**
     * 设置地图选项, options为空时忽略
     */
    public void setMapOptions(MapOptions options) {
        if (mMapView == null || options == null) {
            return;
        }
        mMapView.setMapOptions(options);
    }

    public void setOnSingleTapListener(final OnSingleTapListener l) {
        if (mMapView != null) {
            mMapView.setOnSingleTapListener(l);
        }
    }

    public void setOnZoomListener(final OnZoomListener l) {
        if (mMapView != null) {
            mMapView.setOnZoomListener(l);
        }
    }

    public void setScale(double scale) {
        // Zero or negative scales are ignored.
        if (mMapView == null || scale <= 0) {
            return;
        }

        mMapView.zoomToScale(scale);
    }

    public double getScale() {
        if (mMapView == null) {
            // With no view, 1 is returned as a neutral scale.
            return 1.f;
        }

        return mMapView.getCurrentScale();
    }

    public void dropMap() {
        // Runs only while the native pointer is not yet released, so a second call does nothing;
        // refresh messages are removed before the thread quits so none reach a dropped view.
        if (mMapView != null && !mMapView.getPtr().isRelase()) {
            if (mRefreshHandler != null) {
                mRefreshHandler.removeCallbacksAndMessages(null);
            }

            if (mRefreshThread != null) {
                mRefreshThread.quit();
            }

            // Listeners are cleared before drop so no callback reaches this object during or after
            // teardown.
            mMapView.setOnChangePlanarGraph(null);
            mMapView.setOnDoubleTapListener(null);
            mMapView.setOnSingleTapListener(null);
            mMapView.setOnLoadStatusListener(null);
            mMapView.setOnSkewListener(null);
            mMapView.setOnZoomListener(null);
            mMapView.removeAllOverlay();
            mMapView.drop();
        }
    }

    /**
     * 初始化旋转角度
     *
     * @param rotate 单位为角度
     */

    public void initRotate(double rotate) {
        if (mMapView == null) return;
        mMapView.initRotate(rotate);
    }

    public void rotateByNorth(Point pt, double rotate) {
        if (mMapView == null || pt == null) {
            return;
        }

        // Unlike rotate, the angle is passed on without a sign change; a fixed 200 ms refresh
        // follows.
        mMapView.rotateByNorth(new Types.Point(pt.x, pt.y), rotate);
        doRefresh(200);
    }

    /**
     * 围绕指定点旋转地图
     *
     * @param pt    围绕的旋转点
     * @param rotate     角度
     * @param animated   是否做动画
     * @param duration   时长
     */
    public void rotate(Point pt, double rotate, boolean animated, int duration) {
        if (mMapView == null || pt == null) {
            return;
        }

        // The angle is negated before it reaches the map, so a positive value here turns the map
        // the opposite way from MapView.rotate; the overlay refresh lasts as long as the
        // animation.
        mMapView.rotate(new Types.Point(pt.x, pt.y), -rotate, animated, duration);
        doRefresh(duration);
    }

    /**
     * @param rotate 单位为角度
     */

    public void rotate(Point pt, double rotate) {
        // Always non-animated, but the 200 ms refresh still runs, which with the 15 ms step queues
        // 14 refreshes.
        rotate(pt, rotate, false, 200);
    }

    /**
     * 获取当前地图旋转的角度
     *
     * @return 角度
     */

    public double getRotate() {
        return mMapView == null ? 0 : mMapView.getRotate();
    }

    /**
     * 将屏幕坐标转换成平面坐标
     *
     * @param x 屏幕坐标X轴
     * @param y 屏幕坐标Y轴
     */
    public CoordinateModel converToWorldCoordinate(float x, float y) {

        // With no view this returns a new CoordinateModel with nothing set; a null from the map's
        // conversion returns null instead.
        CoordinateModel result = new CoordinateModel();
        if (mMapView != null) {
            Types.Point pt = mMapView.converToWorldCoordinate(x, y);
            if (pt == null) {
                return null;
            }
            result.setX(pt.x);
            result.setY(pt.y);
        }
        return result;
    }

    /**
     * 将平面坐标转换成屏幕坐标
     *
     * @param x 平面坐标X轴
     * @param y 平面坐标Y轴
     */
    public CoordinateModel converToScreenCoordinate(double x, double y) {

        // Same rules as converToWorldCoordinate: an unconverted point gives null, a missing view
        // gives an unset model.
        CoordinateModel result = new CoordinateModel();
        if (mMapView != null) {
            Types.Point pt = mMapView.converToScreenCoordinate(x, y);
            if (pt == null) {
                return null;
            }
            result.setX(pt.x);
            result.setY(pt.y);
        }
        return result;
    }

    /**
     * 将真实世界的距离转换为当前地图一定缩放的情况下所占的长度(Float)
     *
     * @param length 真实距离
     * @return 在当前缩放情况下占有的像素
     */
    public float getPixelLengthFromRealDistance(float length) {
        // Zero or negative lengths give 0 without asking the map.
        if (mMapView == null || length <= 0) {
            return 0;
        }
        return mMapView.getPixelLengthFromRealDistance(length);
    }

    /**
     * 获取数据源
     */
    public IDataSource getDataSource() {
        return mDataSource;
    }

    /**
     * 获取当前的楼栋Id
     */
    public long getBuildingId() {
        return mCurBuildingId;
    }

    /**
     * 获取当前楼层ID
     */
    public long getFloorId() {
        return mCurFloorId;
    }

    /**
     * 获取当前地图ID
     */
    public long getMapId() {
        return mCurMapId;
    }

    /**
     * 由外部设置CurMapId
     */
    public void setMapId(long mapId) {
        mCurMapId = mapId;
    }

    /**
     * 获取当前地图对象
     */
    public MapModel getCurrentMap() {
        return mDataSource == null ? null : mDataSource.getCurrentMapModel();
    }

    /**
     * 获取当前楼栋对象
     */
    public BuildingModel getCurrentBuilding() {
        return getBuildingModel(mCurBuildingId);
    }

    /**
     * 获取某一楼栋对象
     */
    public BuildingModel getBuildingModel(long buildingId) {
        // A hit in the weak cache is returned as is; a miss asks the data source, and the answer,
        // even null, is stored under the id.
        if (buildingId < 0) {
            return null;
        }
        BuildingModel buildingModel = buildingModelWeakCache.get(buildingId) == null ? mDataSource
                .getBuildingById(buildingId) :
                buildingModelWeakCache
                        .get(buildingId);
        buildingModelWeakCache.put(buildingId, buildingModel);
        return buildingModel;
    }

    /**
     * 获取当前楼层对象
     */
    public FloorModel getCurrentFloor() {
        return getFloorModel(mCurFloorId);
    }

    /**
     * 获取某一楼层对象
     */
    public FloorModel getFloorModel(long floorId) {
        if (floorId < 0) {
            return null;
        }
        // On a miss the lookup uses mCurBuildingId, not a building passed in, and the result is
        // cached by floor id alone.
        FloorModel floorModel = floorModelWeakCache.get(floorId) == null ? mDataSource.getFloorById(mCurBuildingId,
                floorId) :
                floorModelWeakCache.get(floorId);

        floorModelWeakCache.put(floorId, floorModel);


        return floorModel;
    }

    /**
     * 加载建筑物,如果floorId小于0,则取默认楼层
     */
    public boolean switchBuilding(long buildingId, long floorId) {
        // A negative floorId picks the building's default floor; the method returns whether a plan
        // file was found and its drawing started, not whether it finished.
        if (buildingId < 0 || mDataSource == null) {
            return false;
        }

        FloorModel floorModel = null;
        if (floorId < 0) {
            floorModel = _getDefaultFloorInBuilding(buildingId);
        } else {
            floorModel = mDataSource.getFloorById(buildingId, floorId);
        }

        return _loadMapFromFloor(floorModel);
    }

    /**
     * 楼层切换
     */
    public boolean switchFloor(long id) {
        if (mMapView == null || mDataSource == null) {
            return false;
        }

        // The plan path is built from the current map id and the given floor id, and the load
        // fails if no file exists there.
        final String filePath = FilePathFactory.makePlanarGraphFilePath(mContext, mCurMapId, id);

        return _loadPlanarGraph(filePath);
    }

    public boolean switchFloor(FloorModel floor) {
        if (mMapView == null || floor == null) {
            return false;
        }

        return _loadMapFromFloor(floor);
    }

    /**
     * 增加楼层切换监听, 切换时先更新当前的楼层、楼栋和地图ID
     */
    public void setOnChangePlanarGraph(final MapView.OnChangePlanarGraph listener) {
        if (mMapView != null) {
            // Wraps the caller's listener so the ids here are updated before it runs; a null
            // listener still installs the wrapper, so the ids keep tracking plan changes.
            mMapView.setOnChangePlanarGraph(new MapView.OnChangePlanarGraph() {

                @Override
                public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph,
                                                long oldPlanarGraphId, long newPlanarGraphId) {
                    // 重新选中了楼层，更新floorId
                    mCurFloorId = newPlanarGraphId;

                    // The floor is looked up with a building id of -1; if nothing is found the old
                    // building id is kept, otherwise the floor's parent becomes the current
                    // building.
                    FloorModel floorModel = mDataSource.getFloorById(-1, mCurFloorId);
                    mCurBuildingId = floorModel == null ? mCurBuildingId : floorModel.getParent();
                    mCurMapId = mDataSource.getCurrentMapId();
                    doRefresh(300);

                    if (listener != null) {
                        listener.onChangePlanarGraph(oldPlanarGraph, newPlanarGraph, oldPlanarGraphId, newPlanarGraphId);
                    }
                }
            });
        }
    }

    /**
     * 地图点击事件获取选中的实体
     *
     * @param x device x
     * @param y device y
     * @return 返回被选中的设备
     */
    public PoiModel getSelectedFeature(float x, float y) {
        // Facilities on the current floor are matched first by distance to the tapped world point;
        // only if none matches is the feature under the tap asked for its "id" and resolved to a
        // POI.
        if (mMapView == null) {
            return null;
        }
        PoiModel poiModel = null;
        CoordinateModel coordinateModel = converToWorldCoordinate(x, y);
        if (coordinateModel != null) {
            List<PoiModel> facilities = mDataSource.selectFacilityByFloor(mCurFloorId);
            poiModel = matchPoiByCoordinate(facilities, coordinateModel);
        }
        if (poiModel == null) {
            Feature feature = mMapView.selectFeature(x, y);
            if (feature == null) {
                return null;
            }

            // Reads the feature's "id" attribute as a Long to look up the POI model.
            Param<Long> idParam = new Param<Long>("id", Long.class);
            long id = idParam.get(feature);

            poiModel = getCurrentSelectedPoi(id);
        }
        return poiModel;
    }

    /**
     * 根据要素ID获取选中的Poi
     */
    public PoiModel getCurrentSelectedPoi(long id) {
        return getPoiModelById(id);
    }

    /**
     * 获取指定ID对应的Poi
     */
    public PoiModel getPoiModelById(long id) {
        return mDataSource == null ? null : mDataSource.selectPoiModelById(id);
    }

    /**
     * 选中一个Poi，由于Facility必须放置在FacilityLayer，则需要对其进行特换
     *
     * @param id Poi的ID
     */
    public void setPoiSelectedById(long id) {
        // Negative ids and ids already in mSelectPois are ignored, so repeated calls do not add
        // duplicates.
        if (mMapView == null || id < 0) {
            return;
        } else if (mSelectPois.contains(id)) {
            return;
        }

        _setPoiSelectedByPoiModel(mDataSource.selectPoiModelById(id));
    }

    /**
     * 选中一个Poi，由于Facility必须放置在FacilityLayer，则需要对其进行特换
     *
     * @param poi Poi实体
     */
    public void setPoiSelectedByPoiModel(PoiModel poi) {
        if (mMapView == null || poi == null) {
            return;
        } else if (mSelectPois.contains(poi.getId())) {
            return;
        }
        _setPoiSelectedByPoiModel(poi);
    }

    /**
     * FACILITY POIs get a highlight point unless already highlighted through the batch list, AREA
     * POIs are recoloured with mSelectedColor, and every type is recorded in mSelectPois.
     */
    private void _setPoiSelectedByPoiModel(PoiModel poi) {
        if (poi == null) {
            return;
        }

        long id = poi.getId();
        String type = poi.getDetailType();

        if (type.equalsIgnoreCase("FACILITY")) {
            if (!mPublicFacilities.contains(id)) {
                addPublicFacilityFeature(poi);
            }
        } else if (type.equalsIgnoreCase("AREA")) {
            mMapView.setRenderableColor("Area", id, mSelectedColor);
        }

        mSelectPois.add(id);
    }

    /**
     * 批量选中Poi对象
     *
     * @param isFacility 该组对象是否为自定义附属设施
     * @param pois       PoiModel的List
     */
    public void setPoiSelectedByPoiModels(boolean isFacility, List<PoiModel> pois) {
        // With isFacility true, an id not yet in mPublicFacilities gets a highlight point and goes
        // into that list, not into mSelectPois; every other case takes the single-selection path.
        if (mMapView == null || pois == null || pois.isEmpty()) {
            return;
        }

        for (PoiModel poi : pois) {
            if (poi == null) {
                continue;
            }
            long id = poi.getId();
            // When isFacility is false every POI goes through setPoiSelectedByPoiModel, which
            // recolours AREAs and highlights FACILITYs by their detail type.
            if (!isFacility || mPublicFacilities.contains(id)) {
                setPoiSelectedByPoiModel(poi);
            } else {
                addPublicFacilityFeature(poi);
                mPublicFacilities.add(id);
            }
        }
    }

    public void setPoiSelectedByIds(boolean isFacility, List<Long> ids) {
        if (mMapView == null || ids == null || ids.isEmpty()) {
            return;
        }

        for (Long id : ids) {
            if (!isFacility || mPublicFacilities.contains(id)) {
                setPoiSelectedById(id);
            } else {
                // Recorded after the feature is added, so the feature's "id" attribute equals the
                // index the id then takes: with two ids listed, the new feature gets 2 and becomes
                // entry 2.
                addPublicFacilityFeature(id);
                mPublicFacilities.add(id);
            }
        }
    }

    /**
     * 当前地图中心移到目标坐标
     *
     * @param coordinate {@link com.obrilio.nagrand.model.CoordinateModel}
     * @param animated   是否做动画
     * @param duration   做动画时的持续时长
     */
    public void moveToMapCenter(CoordinateModel coordinate, boolean animated, int duration) {
        if (mMapView == null || coordinate == null) {
            return;
        }

        // The coordinate is narrowed to float and passed through DataUtil.lonLat2WebMercator
        // before moving, unlike the PoiModel overload, which uses the POI's coordinates as they
        // are.
        double[] c = DataUtil.lonLat2WebMercator((float) coordinate.getX(), (float) coordinate.getY());

        Coordinate co = new Coordinate(c[0], c[1]);

        mMapView.moveToPoint(co, animated, duration);

        doRefresh(duration);
    }

    /**
     * 当前地图中心移到目标坐标，默认无动画
     *
     * @param coordinate {@link CoordinateModel}
     */
    public void moveToMapCenter(CoordinateModel coordinate) {
        // Non-animated, but the 300 ms passed still sets the length of the overlay refresh: 21
        // refreshes.
        moveToMapCenter(coordinate, false, 300);
    }

    /**
     * 当前地图中心移动到某一Poi的中心位置
     */
    public void moveToMapCenter(PoiModel poi, boolean animated, int duration) {
        if (poi == null) {
            return;
        }
        CoordinateModel coordinate = poi.getCoordinateModel();
        if (coordinate == null) {
            return;
        }
        // The POI's coordinates go to the map unconverted.
        Coordinate co = new Coordinate(coordinate.getX(), coordinate.getY());
        mMapView.moveToPoint(co, animated, duration);
        doRefresh(duration);
    }

    public void moveToMapCenter(PoiModel poi) {
        moveToMapCenter(poi, false, 300);
    }

    /**
     * 加载当前地图的平面图，不成功则加载默认楼栋的默认楼层
     */
    public void loadMapFromCache() {
        // Multi-building maps try the map's own plan first; if that file is missing or unset, the
        // default floor of the default building is loaded.
        if (mMapView == null || mDataSource == null) {
            return;
        }

        MapModel map = mDataSource.getCurrentMapModel();
        if (map == null) {
            return;
        }

        //多建筑地图先加载地图自身的平面图
        PlanarGraphModel planar = map.getPlanarGraphModel();
        if (map.isMultiBuilding() && planar != null && !TextUtils.isEmpty(planar.getFilePath())) {
            if (_loadPlanarGraph(planar.getFilePath())) {
                return;
            }
        }

        //加载默认楼层
        _loadMapFromDefaultFloor(map);
    }

    public void zoom(double scale) {
        if (mMapView != null) {
            // Applied at once with no animation, followed by a 300 ms overlay refresh.
            mMapView.zoom(scale, false, 0);
            doRefresh(300);
        }
    }

    /**
     * 地图放大，并刷新
     */
    public void zoomIn() {
        if (mMapView != null) {
            mMapView.zoomIn();
            doRefresh(300);
        }
    }

    /**
     * 地图缩小，并刷新
     */
    public void zoomOut() {
        if (mMapView != null) {
            mMapView.zoomOut();
            doRefresh(300);
        }
    }

    /**
     * 将地图的中心移动到选中的目标上
     */
    public void zoomToPoi(PoiModel poi) {
        if (mMapView == null || poi == null) {
            return;
        }

        String type = poi.getDetailType();
        // FACILITY POIs are points, so the map is centred on them; AREA POIs are found as features
        // and fitted with moveToFeature; other types are ignored.
        if (type.equalsIgnoreCase("FACILITY")) {
            //公共设施是点，直接移动过去即可
            moveToMapCenter(poi);
        } else if (type.equalsIgnoreCase("AREA")) {
            // If no feature with the id exists in the loaded plan, nothing moves.
            Feature feature = mMapView.selectFeature(poi.getId());
            if (feature == null) {
                return;
            }
            mMapView.moveToFeature(feature);
            doRefresh(300);
        }
    }

    /**
     * 将地图的中心移到选中的目标上
     */
    public void zoomToPoi(final long id) {
        if (mMapView == null || id < 0) {
            return;
        }
        zoomToPoi(mDataSource.selectPoiModelById(id));
    }

    /**
     * 根据左上角和右下角坐标将区域缩放至地图尺寸，默认无动画
     *
     * @param topLeft     左上角地坐标
     * @param bottomRight 右下角地坐标
     */
    public void zoomToRect(CoordinateModel topLeft, CoordinateModel bottomRight) {
        zoomToRect(topLeft, bottomRight, false, 300);
    }

    public void initRect(double left, double top, double right, double bottom) {
        if (mMapView == null) {
            return;
        }
        // The last argument is passed as a fixed 1.
        mMapView.initRect(left, top, right, bottom, 1f);
    }

    /**
     * 根据左上角和右下角坐标将区域缩放至地图尺寸
     *
     * @param topLeft     左上角地坐标
     * @param bottomRight 右下角地坐标
     * @param animated    是做动画（true）或者直接生效（false）
     * @param duration    做动画时的持续时长
     */
    public void zoomToRect(CoordinateModel topLeft, CoordinateModel bottomRight, boolean animated, int
            duration) {
        if (mMapView == null || topLeft == null || bottomRight == null) {
            return;
        }

        // Corners go to the map in left, top, right, bottom order, then the overlay refresh runs
        // for the animation duration.
        mMapView.moveToRect(topLeft.getX(), topLeft.getY(), bottomRight.getX(), bottomRight.getY(),
                animated, duration);

        doRefresh(duration);
    }

    /**
     * 清除所有选中的公共设施(FACILITY_HL)
     */
    public void clearSelectedPublicFacility() {
        if (mPublicFacilities.isEmpty()) return;

        // Only facilities that are also in mSelectPois keep a highlight point: the layer is
        // cleared, those points are drawn again, and then the batch list is emptied.
        mPublicFacilities.retainAll(mSelectPois);
        removePublicFacilityLayer();
        for (long id : mPublicFacilities) {
            addPublicFacilityFeature(id);
        }

        mPublicFacilities.clear();
    }

    /**
     * 获取当前地图上已选中的公共设施实体
     *
     * @return PoiList
     */
    public List<PoiModel> getSelectedPublicFacility() {
        if (mDataSource != null && !mPublicFacilities.isEmpty()) {
            return mDataSource.selectPoiModelsByIds(mPublicFacilities);
        }
        return Collections.emptyList();
    }

    /**
     * 清除所有选中的POI
     */
    public void clearSelectedPois() {
        if (mSelectPois.isEmpty()) {
            return;
        }

        // Every selected id is reset with the "Area" style, whatever its type.
        for (long id : mSelectPois) {
            mMapView.resetOriginStyle("Area", id);
        }

        mSelectPois.clear();

        // Clearing the layer also drops every highlight point, so the batch-highlighted facilities
        // in mPublicFacilities are drawn again and stay visible.
        removePublicFacilityLayer();
        for (long id : mPublicFacilities) {
            addPublicFacilityFeature(id);
        }
    }

    /**
     * 获取所有选中的POI
     *
     * @return 所有选中的POI的对象List
     */
    public List<PoiModel> getSelectedPois() {
        if (mDataSource != null && !mSelectPois.isEmpty()) {
            return mDataSource.selectPoiModelsByIds(mSelectPois);
        }
        return Collections.emptyList();
    }

    public List<PoiModel> getAllSelected() {
        if (mDataSource == null) {
            return Collections.emptyList();
        }

        // Batch facilities come first and selected POIs are appended without duplicates, so an id
        // in both lists is asked for once.
        List<Long> ids = new ArrayList<>();
        ids.addAll(mPublicFacilities);
        for (long poiId : mSelectPois) {
            if (!ids.contains(poiId)) ids.add(poiId);
        }
        return mDataSource.selectPoiModelsByIds(ids);
    }

    public void clearAllSelected() {
        // Unlike clearSelectedPois, the batch facilities are forgotten as well, so no highlight
        // point remains.
        removePublicFacilityLayer();
        mPublicFacilities.clear();
        for (long id : mSelectPois) {
            mMapView.resetOriginStyle("Area", id);
        }
        mSelectPois.clear();
    }

    /*************************** Navigate ****************************/

    /**
     * 添加一个用于绘制导航对象的图层
     */
    private void attachNaviRouteLayer() {
        // The flag, not the layer reference, decides whether to attach; after a detach both are
        // reset, so a new "navigate" layer is created.
        if (isAttachNavigateLayer) return;

        if (mNaviRouteLayer == null) {
            mNaviRouteLayer = new FeatureLayer("navigate");
            mMapView.addLayer(mNaviRouteLayer);

        }
        isAttachNavigateLayer = true;

        // The layer offset is applied on every attach, including the first right after addLayer.
        mMapView.setLayerOffset(mNaviRouteLayer);
    }

    private void detachNaviRouteLayer() {
        if (mNaviRouteLayer != null) {
            // The layer is removed from the map before it is dropped, and the reference is cleared
            // so a later attach builds a new one.
            mMapView.removeLayer(mNaviRouteLayer);
            mNaviRouteLayer.drop();

            mNaviRouteLayer = null;
        }

        isAttachNavigateLayer = false;
    }

    public void drawNaviRoute(FeatureCollection features) {
        // Attaching first makes sure mNaviRouteLayer exists; old route features are cleared so a
        // new route replaces, not adds to, the previous one.
        attachNaviRouteLayer();
        mNaviRouteLayer.clearFeatures();
        mNaviRouteLayer.addFeatures(features);
    }

    public void clearNaviRoute() {
        // Works only while the layer is attached; clearing and then detaching removes and drops
        // the layer.
        if (mNaviRouteLayer != null && isAttachNavigateLayer) {
            mNaviRouteLayer.clearFeatures();
            detachNaviRouteLayer();
        }
    }

    /**************** 加载楼栋/楼层 地图的逻辑 ******************************/
    private void _loadMapFromDefaultFloor(MapModel map) {
        // Stops when the map has no buildings or the default building has no floors; the current
        // ids are set before loading, even if the floor has no plan file.
        if (map.getBuildingList().isEmpty()) {
            return;
        }

        BuildingModel building = map.getDefaultBuildingModel();
        if (building.getFloorList().isEmpty()) {
            return;
        }

        FloorModel floor = building.getDefaultFloorModel();
        if (floor == null) {
            return;
        }

        mCurBuildingId = floor.getParent();
        mCurFloorId = floor.getId();

        _loadMapFromFloor(floor);
    }

    private boolean _loadMapFromFloor(FloorModel fm) {
        if (fm == null) {
            return false;
        }

        // A floor without a plan model or file path gives false and leaves the map as it was.
        final PlanarGraphModel planar = fm.getPlanarGraphModel();
        if (planar != null && !TextUtils.isEmpty(planar.getFilePath())) {
            return _loadPlanarGraph(planar.getFilePath());
        }

        return false;
    }

    private boolean _loadPlanarGraph(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        // A missing file returns false before any layer is detached, so the current plan and its
        // highlights are kept.
        if (!file.exists()) {
            return false;
        }

        // Highlight and route layers are removed before the new plan is requested, so points drawn
        // for the old plan do not show on the new one.
        detachHLFacilityLayer();
        detachNaviRouteLayer();

        //切换平面图时隐藏所有的overlay
        mMapView.getOverlayController().hideAll();

        // Drawing is asynchronous; true only means the request was made with an existing file.
        mMapView.asyncDrawPlanarGraph(filePath);

        return true;
    }

    private FloorModel _getDefaultFloorInBuilding(long buildingId) {
        if (buildingId < 0 || mDataSource == null) {
            return null;
        }

        BuildingModel building = mDataSource.getBuildingById(buildingId);
        if (building == null) {
            return null;
        }

        return building.getDefaultFloorModel();
    }

    /*************************** HL Facility ****************************/

    private void detachHLFacilityLayer() {
        // Clears the features and collision filter first, then removes and drops the layer, so
        // getHLFacilityLayer makes a new one on next use.
        removePublicFacilityLayer();
        if (mHLFacilityLayer != null) {
            mMapView.removeLayer(mHLFacilityLayer);
            mHLFacilityLayer.drop();
            mHLFacilityLayer = null;
        }
    }

    private FeatureLayer getHLFacilityLayer() {
        // Created lazily under the name "Facility_HL" and given the layer offset once, when added.
        if (mHLFacilityLayer == null) {
            mHLFacilityLayer = new FeatureLayer("Facility_HL");
            mMapView.addLayer(mHLFacilityLayer);
            mMapView.setLayerOffset(mHLFacilityLayer);
        }
        return mHLFacilityLayer;
    }

    private void removePublicFacilityLayer() {
        if (mHLFacilityLayer == null) {
            return;
        }
        // Clearing the points also clears the map's collision filter and the saved ids, then
        // reruns detection so the map's own facility markers can show again.
        mHLFacilityLayer.clearFeatures();
        // 清空碰撞检测的过滤器
        mMapView.clearFacilityCollisionDetectionFilter();
        mCollisionDetectionIds.clear();
        mMapView.doCollisionDetection();
    }

    private void addPublicFacilityFeature(PoiModel poi) {
        if (poi == null) {
            return;
        }
        CoordinateModel coordM = poi.getCoordinateModel();
        if (coordM == null) {
            return;
        }

        // 设置碰撞过滤器，碰撞检测的时候map不会显示该Facility实体
        mMapView.addFacilityCollisionDetectionFilter(poi.getId());
        mCollisionDetectionIds.add(poi.getId());
        mMapView.doCollisionDetection();

        com.obrilio.nagrand.geos.Point point = GeometryFactory.createPoint(new Coordinate(coordM.getX(),
                coordM.getY()));
        MapElement element = new MapElement();
        // The "id" attribute is the current size of mPublicFacilities, not the POI id; in the
        // single-selection path the list does not grow, so several points can share a value.
        element.addElement("id", new BasicElement(mPublicFacilities.size()));
        Feature feature = new Feature(point, element);
        getHLFacilityLayer().addFeature(feature);
    }

    private void addPublicFacilityFeature(long id) {
        if (id < 0) {
            return;
        }

        // Needs the facility as a feature in the loaded plan; without it nothing is drawn, even if
        // the data source knows the POI.
        Feature f = mMapView.selectFeature(id);
        if (f == null) {
            return;
        }

        // The feature's centroid is used; when it has none, the POI's stored coordinates stand in.
        Coordinate pt = f.getCentroid();
        if (pt == null) {
            PoiModel poi = mDataSource.selectPoiModelById(id);
            if (poi == null) {
                return;
            }

            pt = new Coordinate(poi.getCoordinateModel().getX(), poi.getCoordinateModel().getY());
        }

        // 设置碰撞过滤器，碰撞检测的时候map不会显示该Facility实体
        mMapView.addFacilityCollisionDetectionFilter(id);
        mCollisionDetectionIds.add(id);
        mMapView.doCollisionDetection();

        MapElement element = new MapElement();
        element.addElement("id", new BasicElement(mPublicFacilities.size()));

        com.obrilio.nagrand.geos.Point point = GeometryFactory.createPoint(pt);
        Feature feature = new Feature(point, element);

        getHLFacilityLayer().addFeature(feature);
    }

    /**
     * Returns the first POI, in list order, whose x and y both lie strictly within the tolerance
     * of the point.
     */
    private PoiModel matchPoiByCoordinate(List<PoiModel> poiList, CoordinateModel coord) {
        if (poiList == null || poiList.isEmpty()) {
            return null;
        } else if (coord == null) {
            return null;
        }

        // The tolerance grows with the scale in steps of 1000 and is rounded up: scale 2500 gives
        // 3, scale 500 gives 1, and scale 0 gives 0, which no POI can match.
        double tolerance = Math.ceil(mMapView.getCurrentScale() / 1000);
        for (PoiModel poi : poiList) {
            if (poi != null && poi.getCoordinateModel() != null) {
                if (Math.abs(coord.getX() - poi.getCoordinateModel().getX()) < tolerance &&
                        Math.abs(coord.getY() - poi.getCoordinateModel().getY()) < tolerance) {
                    return poi;
                }
            }
        }

        return null;
    }

    /**************************** RefreshView ****************************/
    private WeakHashMap<Long, FloorModel> floorModelWeakCache = new WeakHashMap<Long, FloorModel>();
    private WeakHashMap<Long, BuildingModel> buildingModelWeakCache = new WeakHashMap<Long, BuildingModel>();
    /**
     * Started in the constructor and quit in dropMap; after that, doRefresh still finds a non-null
     * thread.
     */
    private HandlerThread mRefreshThread = new HandlerThread("RefreshThread");
    /**
     * Created on the first doRefresh, once the thread's looper exists.
     */
    private RefreshHandler mRefreshHandler = null;

    // 在给定时长(至少100ms)内每隔15ms刷新一次覆盖层
    private void doRefresh(int duration) {
        if (mRefreshThread == null) {
            return;
        }

        if (mRefreshHandler == null) {
            // getLooper waits until the started thread has its looper ready, so the handler is
            // always bound to the refresh thread.
            mRefreshHandler = new RefreshHandler(mMapView, mRefreshThread.getLooper());
        }

        // Pending refreshes from an earlier call are removed, so overlapping animations do not
        // stack messages.
        mRefreshHandler.removeCallbacksAndMessages(null);
        duration = duration < 100 ? 100 : duration;
        int interval = 15;
        // One refresh every 15 ms from 0 up to the duration: 300 ms gives 300 / 15 + 1 = 21
        // messages at 0, 15, up to 300 ms, and 50 ms is raised to 100, giving 7 messages up to 90
        // ms.
        int count = duration / interval + 1;
        for (int i = 0; i < count; i++) {
            mRefreshHandler.sendEmptyMessageDelayed(0, interval * i);
        }
    }
}
