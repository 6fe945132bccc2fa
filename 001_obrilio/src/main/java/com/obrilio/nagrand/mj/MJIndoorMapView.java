/*
 * Wraps an IndoorMapView built on a MapView and an IMJDataSource, and tracks which building and
 * floor are shown. Callers name floors by the FloorModel custom id, while the view switches by
 * FloorModel id or planar-graph id, so switching resolves the custom id through the data source
 * before asking the view. The building id and custom floor id are updated in three places: after a
 * successful switch, by the view's planar-graph-change callback once setOnChangePlanarGraph has
 * run, and by loadMapFromCache. Most other methods forward to the view, with pixel, web Mercator
 * and longitude/latitude conversions and zoom-to-rectangle helpers built on top.
 */
package com.obrilio.nagrand.mj;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.obrilio.nagrand.data.BasicElement;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.mj.datasource.IMJDataSource;
import com.obrilio.nagrand.mj.datasource.MJDataSourceFactory;
import com.obrilio.nagrand.model.BuildingModel;
import com.obrilio.nagrand.model.CoordinateModel;
import com.obrilio.nagrand.model.CoordinateUtil;
import com.obrilio.nagrand.model.FloorModel;
import com.obrilio.nagrand.model.MapModel;
import com.obrilio.nagrand.model.PoiModel;
import com.obrilio.nagrand.view.IndoorMapView;
import com.obrilio.nagrand.view.MapOptions;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.overlay.OverlayCell;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 此类为绘图逻辑层和MapView之间的逻辑层，主要负责关联mapview和数据对象，更新绘图对象和数据对象，绘图事件回调回去处理等
 */

public class MJIndoorMapView {

    /**
     * Assigned only inside the view listener installed by setOnChangePlanarGraph, so it stays null
     * until that has been called and the view has changed planar graph; changePoiNameOnMap does
     * nothing while it is null.
     */
    private PlanarGraph mCurPlanarGraph=null;
    /**
     * Created in the constructor and never cleared, so most methods below call it without a null
     * check.
     */
    private IndoorMapView mIndoorMapView = null;
    private IMJDataSource mMJDataSource=null;

    /**
     * Building id as tracked here. getCurrentBuilding and getCurrentFloor read this field, but
     * getBuildingId reads the view's own id instead; the two agree after updateDataId,
     * loadMapFromCache or the planar-graph callback.
     */
    private long mCurBuildingId;
    /**
     * Custom floor id (FloorModel.getCustomId), not the FloorModel id the view uses. It starts at
     * 0 and is also set to 0 when the change callback finds no matching floor.
     */
    private int mCurFloorId;

    /**
     * Field initializers run before the constructor body, so each new instance creates its own
     * controller there; refresh reaches overlays through it.
     */
    private MJOverLayController mOverLayController=null;

    private OnChangePlanarGraph mOnChangePlanarGraph =null;

    /**
     * Lifecycle calls are forwarded to the view so rendering can pause and resume with the host
     * screen.
     */
    public void onResume(){
        if(mIndoorMapView!=null){
            mIndoorMapView.onResume();
        }
    }

    public void onPause(){
        if(mIndoorMapView!=null){
            mIndoorMapView.onPause();
        }
    }

    /**
     * Both arguments are required. The overlay controller and data source are attached before the
     * map view is started, which is the last step.
     */
    public MJIndoorMapView(MapView mapView, IMJDataSource mjDataSource) {
        if(mapView==null){
            throw new NullPointerException("IndoorMapView initialize error !!! mapView must not null");
        }
        if(mjDataSource==null){
            throw new NullPointerException("IndoorMapView initialize error !!! dataSource must not null");
        }
        mIndoorMapView = new IndoorMapView(mapView,mjDataSource.getDataSource());

        if(mOverLayController==null){
            mOverLayController = new MJOverLayController(mapView);
        }
        mIndoorMapView.setOverlayController(mOverLayController);
        mMJDataSource = mjDataSource;

        mIndoorMapView.getMapView().start();
    }
    /**
     * TextUtils.isEmpty treats null as empty, so a null or empty path selects the factory overload
     * that takes only the context and app key.
     */
    public MJIndoorMapView(MapView mapView,Context context,String dataSourcePath,String appKey){
        this(mapView,TextUtils.isEmpty(dataSourcePath)?MJDataSourceFactory.create(context,appKey):MJDataSourceFactory.create(context,dataSourcePath,appKey));
    }

    public MJIndoorMapView(MapView mapView,String dataSourcePath,String appKey){
        this(mapView,mapView.getContext(),dataSourcePath,appKey);
    }

    /**
     * Passing a null path routes through the constructor chain to the data source that the factory
     * builds from the context and app key alone.
     */
    public MJIndoorMapView(MapView mapView,String appKey){
        this(mapView,null,appKey);
    }

    public MapView getMapView(){
        return mIndoorMapView.getMapView();
    }

    public MapOptions getMapOptions(){
        return mIndoorMapView.getMapOptions();
    }

    public void setMapOptions(MapOptions mapOptions){
        mIndoorMapView.setMapOptions(mapOptions);
    }

    public void setSelectedColor(int color){
        mIndoorMapView.setSelectedColor(color);
    }
    /**
     * 设置Overlay容器 ViewGroup
     * @param container
     */
    public void setOverlayContainer(ViewGroup container) {
        mIndoorMapView.setOverlayContainer(container);
    }

    /**
     * 添加一个Cell到地图
     * @param overlayCell
     * @return
     */
    public boolean addOverLayer(OverlayCell overlayCell) {
        return mIndoorMapView.addOverLayer(overlayCell);
    }

    /**
     * 从地图移除一个Cell
     * @param overlayCell
     * @return
     */
    public boolean removeOverLayer(OverlayCell overlayCell) {
        return mIndoorMapView.removeOverLayer(overlayCell);
    }
    /**
     * 从地图移除所有Cell
     */
    public boolean removeAllOverLayer() {
        return mIndoorMapView.removeAllOverLayer();
    }
    //刷新视图
    public void refresh(OverlayCell cell){
        if(mOverLayController!=null){
            mOverLayController.refresh(cell);
        }
    }

    /**
     * 刷新地图
     */
    public void refreshMap() {
        mIndoorMapView.refreshMap();
    }

    public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener){
        mIndoorMapView.setOnSingleTapListener(onSingleTapListener);
    }
    public void setOnZoomListener(OnZoomListener onZoomListener){
        mIndoorMapView.setOnZoomListener(onZoomListener);
    }

    public void setScale(double scale){
        mIndoorMapView.setScale(scale);
    }

    public double getScale(){
        return mIndoorMapView.getScale();
    }

    /**
     * 销毁地图释放内存
     */
    public void dropMap() {
        mIndoorMapView.dropMap();
    }

    /**
     * Both overloads go through _setAngle; this one rotates about the given screen point.
     */
    public void setAngle(Point point, double degree){
        _setAngle(point,degree);
    }
    public void setAngle(double degree){
        _setAngle(null,degree);
    }
    /**
     * initRotate runs first with the target degree, then rotateByNorth turns about the anchor.
     * Without a point the anchor is the view centre by integer division, so a 1080 by 1920 view
     * gives (540, 960). A null map view returns after initRotate has already run.
     */
    private void _setAngle(Point point, double degree){
        mIndoorMapView.initRotate(degree);
        if(point==null){
            MapView mapView = mIndoorMapView.getMapView();
            if(mapView==null){
                return;
            }
            mIndoorMapView.rotateByNorth(new Point(mapView.getWidth()/2,mapView.getHeight()/2),degree);
        } else {
            mIndoorMapView.rotateByNorth(point,degree);
        }
    }

    public void rotate(Point anchor, double degree, boolean animation, int duration){
        mIndoorMapView.rotate(anchor,degree,animation,duration);
    }
    /**
     * Rotates without animation, passing 300 as the duration.
     */
    public void rotate(Point anchor, double degree){
        rotate(anchor,degree,false,300);
    }
    public double getRotate(){
        return mIndoorMapView.getRotate();
    }
    /**
     * 屏幕内坐标点转换为世界坐标点
     */
    public CoordinateModel converToWorldCoordinate(float originX, float originY) {
        return  mIndoorMapView.converToWorldCoordinate(originX,originY);
    }
    /**
     *屏幕内坐标点转换经纬度
     */
    public CoordinateModel converToLongAndLat(float originX, float originY){
        return webMercator2LonLat(converToWorldCoordinate(originX,originY));
    }
    /**
     * 将原始坐标点转化为屏幕像素坐标点
     *
     *@param isWebMercator 是否为墨卡托投影坐标
     *@return 屏幕像素坐标点
     */
    public CoordinateModel converToScreenCoordinate(boolean isWebMercator, double x, double y) {
        // Web Mercator input goes straight to the view; other input is taken as longitude and
        // latitude and projected first.
        if(isWebMercator){
            return mIndoorMapView.converToScreenCoordinate(x,y);
        }

        CoordinateModel webCoordinateModel = lonLat2WebMercator(new CoordinateModel(x,y));
        return mIndoorMapView.converToScreenCoordinate(webCoordinateModel.getX(),webCoordinateModel.getY());
    }
    /**
     * 通过 现实距离 返回 像素距离
     *
     * @param distance 实际距离
     */
    public float getPixelLengthFromRealDistance(float distance){
        // A distance of zero or less returns 0 without asking the view.
        if(mIndoorMapView==null || distance<=0){
            return 0;
        }
        return mIndoorMapView.getPixelLengthFromRealDistance(distance);
    }
    /**
     * get data source
     */
    public IMJDataSource getDataSource() {
        return mMJDataSource ;
    }
    /**
     * 获取建筑物Id
     */
    public long getBuildingId() {
        return mIndoorMapView.getBuildingId();
    }
    /**
     * 获取楼层Id
     */
    public int getFloorId() {
        // Returns the custom floor id kept here, not the view's floor id.
        return mCurFloorId;
    }

    /**
     * 获取当前地图id
     * @return
     */
    public long getMapId() {
        return mIndoorMapView.getMapId();
    }

    public void setMapId(long mapId){
        mIndoorMapView.setMapId(mapId);
    }

    /**
     * 获取当前所展示的地图
     * @return
     */
    public MapModel getCurrentMap() {
        return mIndoorMapView.getCurrentMap();
    }

    /**
     * 获取当前所展示的建筑物
     * @return
     */
    public BuildingModel getCurrentBuilding(){
        return mIndoorMapView.getBuildingModel(mCurBuildingId);
    }

    /**
     * 获取当前绘制的楼层
     * @return
     */
    public FloorModel getCurrentFloor() {
        // The custom floor id is translated through the data source into the id the view uses for
        // FloorModel lookups.
        long tjFloorId = mMJDataSource.transFloorIdFromMJ2TJ(mCurBuildingId,mCurFloorId);
        return mIndoorMapView.getFloorModel(tjFloorId);
    }


    /**
     * The building and floor are switched together; isForceFloor lets a rejected view switch fall
     * back to the cached map.
     */
    public boolean switchBuilding(long buildingId, int floorId, boolean isForceFloor){
        if (mIndoorMapView == null || mMJDataSource == null) {
            return false;
        }
        return _switchFloor(buildingId,floorId,isForceFloor);
    }
    /**
     * 切换楼层
     * @param floorId
     * @return 切换结果
     */
    public boolean switchFloor(int floorId) {
        if (mIndoorMapView == null || mMJDataSource == null) {
            return false;
        }
        // With no building known yet, which includes the initial 0, the data source's default
        // building is used, or -1 when it has none; that id is then looked up like any other.
        if (mCurBuildingId <= 0) {
            mCurBuildingId = mMJDataSource.getDefaultBuilding() == null ? -1 : mMJDataSource.getDefaultBuilding().getId();
        }
        return _switchFloor(mCurBuildingId,floorId,false);
    }

    /**
     * The building is resolved by id, then the floor by custom id, and the FloorModel is handed to
     * the view. The early return for the floor already shown fires no callback at all.
     */
    private boolean _switchFloor(long buildingId, int floorId, boolean isForce){
        // The floor shown is the current one only in the building the view shows; before any floor
        // is shown the view's building id is -1, so no floor counts as current.
        if (getBuildingId() == buildingId && mCurFloorId == floorId) {
            return false;
        }
        // The listener from setOnChangePlanarGraph is optional.
        if (mOnChangePlanarGraph != null) {
            // The begin callback fires before either lookup, so a missing building or floor is
            // still followed by onChangePanarGraphFailed.
            mOnChangePlanarGraph.onBeginChangePlanarGraph(mCurFloorId,floorId);
        }

        BuildingModel buildingModel = mMJDataSource.getBuildingById(buildingId);
        if (buildingModel == null){
            return changePlanarGraphFailed();
        }
        FloorModel floorModel = buildingModel.getFloorModelByCustomId(floorId);
        if(floorModel ==null){
            return changePlanarGraphFailed();
        }

        // Ids are recorded once the view has taken the switch, so a failed switch leaves them on
        // the floor still shown.
        if (mIndoorMapView.switchFloor(floorModel)) {
            // Stores the building and custom floor id here and gives the view the FloorModel id.
            updateDataId(buildingId, floorId, floorModel.getId());
            return true;
        }
        if(isForce){
            // A forced switch reports success whatever the view did; loadMapFromCache then sets
            // the ids to whatever the view actually shows.
            loadMapFromCache();
            return true;
        }
        return changePlanarGraphFailed();
    }

    /**
     * Returns false so callers can report failure and return in one statement.
     */
    private boolean changePlanarGraphFailed(){
        if (mOnChangePlanarGraph != null) {
            mOnChangePlanarGraph.onChangePanarGraphFailed();
        }
        return false;
    }

    /**
     * 切换到Poi所在楼层
     * @param poiId poi id 温馨提示：TJ poi
     * @return
     */
    public boolean switchPoi(long poiId){
        // Negative ids are rejected, zero is allowed. Unlike _switchFloor there is no shortcut for
        // the floor already shown and no forced fallback; the view switches by the POI's
        // planar-graph id and the data source supplies the custom floor id for the callbacks and
        // stored state.
        if (poiId < 0 || mIndoorMapView == null || mMJDataSource == null) {
            return false;
        }

        PoiModel poiModel = mMJDataSource.selectPoiModelById(poiId);
        if (poiModel == null) {
            return false;
        }
        int customId = mMJDataSource.getFloorIdByPoi(poiModel);

        if (mOnChangePlanarGraph != null) {
            mOnChangePlanarGraph.onBeginChangePlanarGraph(mCurFloorId,customId);
        }

        if(mIndoorMapView.switchFloor(poiModel.getPlanarGraphId())){
            updateDataId(poiModel.getBuildingId(),customId,poiModel.getPlanarGraphId());
            return true;
        }
        return changePlanarGraphFailed();
    }

    /**
     * 切换到楼层监听
     * @param listener
     */
    public void setOnChangePlanarGraph(OnChangePlanarGraph listener) {
        // Each call installs a fresh view listener that maps the view's planar-graph ids back to
        // custom floor ids, and updates mCurBuildingId, mCurFloorId and mCurPlanarGraph.
        mOnChangePlanarGraph = listener;

        mIndoorMapView.setOnChangePlanarGraph(new MapView.OnChangePlanarGraph() {
            @Override
            public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph, long oldPlanarGraphId, long curPlanarGraphId) {

                // The view's building is read first so the floor lookup below searches the
                // building now shown.
                mCurBuildingId = mIndoorMapView.getBuildingId();
                BuildingModel buildingModel = mMJDataSource.getBuildingById(mCurBuildingId);

                // Both ids stay 0 when the building or a matching floor is not found, and 0 is
                // then stored as the current floor.
                int oldFloorId =0;
                int curFloorId =0;

                if(buildingModel!=null){
                    List<FloorModel> floorModels = buildingModel.getFloorList();
                    // Each non-null floor's id is compared with both planar-graph ids. For floors
                    // with ids 11 and 12 and custom ids 1 and 2, a change from 11 to 12 reports
                    // onEndChangePlanarGraph(1, 2).
                    for (FloorModel floorModel : floorModels) {
                        if(floorModel ==null){
                            continue;
                        }
                        if(floorModel.getId()== oldPlanarGraphId){
                            oldFloorId = floorModel.getCustomId();
                        }
                        if(floorModel.getId()== curPlanarGraphId){
                            curFloorId = floorModel.getCustomId();
                        }
                    }
                }
                mCurFloorId = curFloorId;
                mCurPlanarGraph = newPlanarGraph;
                if (mOnChangePlanarGraph != null) {
                    mOnChangePlanarGraph.onEndChangePlanarGraph(oldFloorId,curFloorId);
                }
            }
        });
    }



    /**
     * 获取所选择的Poi，如有可选择的Poi，返回该Poi
     *
     * @param screenX 屏幕坐标 x
     * @param screenY 屏幕坐标 y
     * @return
     */
    public PoiModel getSelectedFeature(float screenX, float screenY){
        return mIndoorMapView.getSelectedFeature(screenX,screenY);
    }

    /**
     * Looks the POI up by id through the view; the current selection is not consulted.
     */
    public PoiModel getCurrentSelectedPoi(long id) {
        return getPoiModelById(id);
    }

    public PoiModel getPoiModelById(long poiId) {
        return mIndoorMapView.getPoiModelById(poiId);
    }

    /**
     * 选中Poi
     * @param poiId 优先为 TJ poiId
     */
    public void selectedPoiById(long poiId) {
        mIndoorMapView.setPoiSelectedById(poiId);
    }

    /**
     * 选中Poi
     * @param targetPoi
     */
    public void selectedPoiByPoiModel(PoiModel targetPoi) {
        mIndoorMapView.setPoiSelectedByPoiModel(targetPoi);
    }

    /**
     * 选中多个Poi
     * @param targetPois
     */
    public void selectedPoiByPoiModels(List<PoiModel> targetPois) {
        mIndoorMapView.setPoiSelectedByPoiModels(false, targetPois);
    }

    /**
     * 选中多个Poi
     * @param targetPoiIds
     */
    public void selectedPoiByIds(List<Long> targetPoiIds) {
        mIndoorMapView.setPoiSelectedByIds(false, targetPoiIds);
    }

    /**
     * 设置坐标点 与 mapView 中心点对齐
     *
     * @param coordinateModel
     */
    public void moveToMapCenter(CoordinateModel coordinateModel){
        // Centres without animation and passes a 300 duration, as the other no-animation overloads
        // in this class do.
        moveToMapCenter(coordinateModel,false,300);
    };
    public void moveToMapCenter(CoordinateModel coordinateModel, boolean animation, int duration){
        mIndoorMapView.moveToMapCenter(coordinateModel,animation,duration);
    };

    public void moveToMapCenter(long poiId){
        moveToMapCenter(poiId,false,300);
    }
    public void moveToMapCenter(long poiId, boolean animation, int duration){
        // The POI is looked up through the view and passed on even when the lookup finds nothing.
        PoiModel poiModel = mIndoorMapView.getPoiModelById(poiId);
        moveToMapCenter(poiModel,animation,duration);
    }

    public void moveToMapCenter(PoiModel poiModel){
        moveToMapCenter(poiModel,false,300);
    }
    public void moveToMapCenter(PoiModel poiModel, final boolean animation, final int duration){
        mIndoorMapView.moveToMapCenter(poiModel,animation,duration);
    }

    public void zoom(final double scale) {
        mIndoorMapView.zoom(scale);
    }

    /**
     * 放大一级
     */
    public void zoomIn() {
        mIndoorMapView.zoomIn();
    }

    /**
     * 缩小一级
     */
    public void zoomOut() {
        mIndoorMapView.zoomOut();
    }

    /**
     * 从缓存加载地图，并同步当前建筑物和楼层
     *
     */
    public void loadMapFromCache() {
        // The view reloads first, and only then are its building and floor copied back, with the
        // view's floor id translated into a custom floor id through the data source.
        mIndoorMapView.loadMapFromCache();
        mCurBuildingId = mIndoorMapView.getBuildingId();
        mCurFloorId = mMJDataSource.transFloorIdFromTJ2MJ(mCurBuildingId,mIndoorMapView.getFloorId());
    }

    public void zoomToPoi(PoiModel poiModel){
        mIndoorMapView.zoomToPoi(poiModel);
    }
    public void zoomToPoi(long poiId){
        mIndoorMapView.zoomToPoi(poiId);
    }


    public void zoomToRect(CoordinateModel topLeftCoordinate, CoordinateModel bottomRightCoordinate){
        zoomToRect(topLeftCoordinate,bottomRightCoordinate,false,300);
    };
    /**
     * Both corners are taken as screen pixels and converted to world coordinates before zooming; a
     * null corner makes this a no-op.
     */
    public void zoomToRect(CoordinateModel topLeftCoordinate, CoordinateModel bottomRightCoordinate, boolean animation, int duration){
        if(mIndoorMapView==null || topLeftCoordinate==null || bottomRightCoordinate==null){
            return;
        }
        //屏幕坐标转化为世界坐标
        topLeftCoordinate = converToWorldCoordinate((float) topLeftCoordinate.getX(), (float) topLeftCoordinate.getY());
        bottomRightCoordinate = converToWorldCoordinate((float) bottomRightCoordinate.getX(), (float) bottomRightCoordinate.getY());

        mIndoorMapView.zoomToRect(topLeftCoordinate,bottomRightCoordinate,animation,duration);
    };

    /**
     * 根据所有poi点获取坐标点
     *
     * @param coordinateModels
     * @param isWebMercator
     */
    public void zoomToRect(List<CoordinateModel> coordinateModels, boolean isWebMercator){
        // Zooms to the bounding box of the points without animation, passing a 300 duration.
        zoomToRect(coordinateModels,isWebMercator,false,300);
    }
    /**
     * 根据所有poi点获取坐标点
     *
     * @param coordinateModels
     * @param isWebMercator
     */
    public void zoomToRect(List<CoordinateModel> coordinateModels, boolean isWebMercator, boolean animation, int duration){
        //坐标点防御
        if (coordinateModels == null || coordinateModels.isEmpty() || coordinateModels.size() <= 1){
            // One point gives no rectangle, so at least two are required.
            return;
        }
        //坐标转墨卡托
        if (!isWebMercator){
            // Longitude/latitude input is projected and null entries are dropped, and the caller's
            // list is then cleared and refilled with the projected points, so it must be a mutable
            // list and is changed for the caller.
            List<CoordinateModel> list  = new ArrayList<>();
            for (CoordinateModel ll: coordinateModels) {
                if (ll == null){
                    continue;
                }
                list.add(CoordinateUtil.lonLat2WebMercator(ll));
            }
            coordinateModels.clear();
            coordinateModels.addAll(list);
        }

        //根据墨卡托投影坐标获取矩形范围
        CoordinateModel[] rectCoordinate = makeRectFromCoordinates(coordinateModels);
        // Null when fewer than two points remain after nulls were dropped.
        if (rectCoordinate == null || rectCoordinate.length < 2){
            return;
        }
        // The minimum corner is passed as the top-left and the maximum as the bottom-right.
        mIndoorMapView.zoomToRect(rectCoordinate[0],rectCoordinate[1],animation,duration);

    }

    /**
     * 根据所有poi点获取矩形中的a点，b点，即：左上角点(a点)，右下角点(b点)
     *
     * @param coordinateModels 墨卡托投影坐标点数组
     * @return 返回矩形区域的左上角点(x,y)和右下角点(x,y),
     */
    private CoordinateModel[] makeRectFromCoordinates(List<CoordinateModel> coordinateModels){
            if (coordinateModels == null || coordinateModels.isEmpty() || coordinateModels.size() <= 1){
                return null;
            }
            // Result a holds the smallest x and smallest y and b the largest x and largest y.
            // Example: (1,5), (3,2), (2,7) give a=(1,2) and
            // b=(3,7). The else-if is sound because min never exceeds max, as both start from the
            // first point.
            double minX = coordinateModels.get(0).getX(); // 左上
            double minY = coordinateModels.get(0).getY(); // 左上

            double maxX = coordinateModels.get(0).getX(); // 右下
            double maxY = coordinateModels.get(0).getY(); // 右下
            // The first point is visited again, which changes nothing because the bounds start
            // from it.
            for (CoordinateModel coordinateModel: coordinateModels){
                // 最小X / 最大X
                if (coordinateModel.getX() < minX){
                    minX = coordinateModel.getX();
                }else if (coordinateModel.getX() > maxX) {
                    maxX = coordinateModel.getX();
                }
                // 最小Y / 最大Y
                if (coordinateModel.getY() < minY){
                    minY = coordinateModel.getY();
                }else if (coordinateModel.getY() > maxY) {
                    maxY = coordinateModel.getY();
                }
            }
            // 得到绘制矩形范围
            CoordinateModel a = new CoordinateModel(minX, minY);
            CoordinateModel b = new CoordinateModel(maxX, maxY);
            return new CoordinateModel[] {a,b};
    }

    /**
     * 按照当前屏幕尺寸 和 四周边距 取矩形范围
     *对当前地图屏幕像素坐标 画矩形
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void setMapRect(float left,float top,float right,float bottom){
        setMapRect(left,top,right,bottom,false,300);
    }
    /**
     * Margins are pixels inside the view. Any negative margin, all four at zero, or margins that
     * meet or cross on either axis make this a no-op. A 1080 by 1920 view with left and right 100,
     * top 200 and bottom 300 gives the screen rectangle (100, 200) to (980, 1620), which is
     * converted to world coordinates and zoomed to.
     */
    public void setMapRect(float left,float top,float right,float bottom,boolean animation, int duration){
        if(getMapView()==null || top<0 || bottom<0 || left<0 || right<0){
            return;
        }
        if(top==0 && bottom==0 && left==0 && right==0){
            return;
        }
        float screenW = getMapView().getWidth();
        float screenH = getMapView().getHeight();
        if(top+bottom>=screenH || left+right>=screenW){
            return;
        }
        CoordinateModel topLeftCoordinate = new CoordinateModel(left,top);
        CoordinateModel bottomRightCoordinate = new CoordinateModel(screenW-right,screenH-bottom);

        topLeftCoordinate = converToWorldCoordinate((float) topLeftCoordinate.getX(), (float) topLeftCoordinate.getY());
        bottomRightCoordinate = converToWorldCoordinate((float) bottomRightCoordinate.getX(), (float) bottomRightCoordinate.getY());

        mIndoorMapView.zoomToRect(topLeftCoordinate,bottomRightCoordinate,animation,duration);
    }

    /**
     *
     * @param left 距离左侧的距离
     * @param top 距离上侧的距离
     * @param right 距离右侧的距离
     * @param bottom 距离下侧的距离
     */
    public void zoomToRect(float left, float top, float right, float bottom){
        zoomToRect(left,top,right,bottom,false,300);
    }
    /**
     * Applies the same checks and builds the same screen rectangle as setMapRect, then leaves the
     * world conversion to the CoordinateModel overload.
     */
    public void zoomToRect(float left,float top,float right,float bottom,boolean animation, int duration){
        if(getMapView()==null || top<0 || bottom<0 || left<0 || right<0){
            return;
        }
        if(top==0 && bottom==0 && left==0 && right==0){
            return;
        }
        float screenW = getMapView().getWidth();
        float screenH = getMapView().getHeight();
        if(top+bottom>=screenH || left+right>=screenW){
            return;
        }
        CoordinateModel topLeftCoordinate = new CoordinateModel(left,top);
        CoordinateModel bottomRightCoordinate = new CoordinateModel(screenW-right,screenH-bottom);

        zoomToRect(topLeftCoordinate,bottomRightCoordinate,animation,duration);
    }

    /**
     * 修改地图上某地的名字
     *
     * @param mjPoiId mj poi id
     * @param newName 修改后的名字
     */
    public void changePoiNameOnMap(long mjPoiId, String newName) {
        // Requires a planar graph stored by the change listener, a non-negative id and a non-empty
        // name. Only the first layer named Area is searched.
        if(mCurPlanarGraph!=null && mjPoiId >=0 && !TextUtils.isEmpty(newName)){
            int layerCount = mCurPlanarGraph.getLayerCount();
            FeatureCollection featureCollection =null;
            for(int i=0;i<layerCount;i++){
                 FeatureCollection collection = mCurPlanarGraph.getFeatures(i);
                if(collection!=null && collection.getName().equals("Area")){
                    featureCollection = collection;
                    break;
                }
            }
            if(featureCollection==null){
                return;
            }

            // A missing feature comes back as a wrapper at address 0.
            Feature feature = featureCollection.getFeature(mjPoiId);
            if(Feature.getPtrAddress(feature)==0){
                return;
            }

            // The new name is written to the feature's display property, and the whole current
            // planar graph is redrawn so it shows.
            feature.setProperties("display",new BasicElement(newName));
            mIndoorMapView.getMapView().drawPlanarGraph(mCurPlanarGraph);
        }
    }

    /**
     * 选择当前楼层同类型的所有设施
     * @param type
     */
    public void selectedFacilityByType(String type){
        // Selects by the view's building id and this class's custom floor id. It passes true to
        // setPoiSelectedByPoiModels, whereas selectedPoiByPoiModels passes false.
        if(mMJDataSource==null){
            return;
        }
        List<PoiModel> poiModelList = mMJDataSource.selectPoiByType(mIndoorMapView.getBuildingId(),mCurFloorId,type);
        mIndoorMapView.setPoiSelectedByPoiModels(true, poiModelList);
    }

    public void clearSelectedPublicFacility()
    {
       mIndoorMapView.clearSelectedPublicFacility();
    }

    public List<PoiModel> getSelectedPublicFacility()
    {
        return mIndoorMapView.getSelectedPublicFacility();
    }

    public void clearSelectedPois() {
        mIndoorMapView.clearSelectedPois();
    }

    public List<PoiModel> getSelectedPois() {
        return mIndoorMapView.getSelectedPois();
    }

    /**
     * 标记点 和 公共设施信息
     * @return
     */
    public List<PoiModel> getAllSelected(){
        return mIndoorMapView.getAllSelected();
    }
    public void clearAllSelected(){
        mIndoorMapView.clearAllSelected();
    }
    /**
     * @param naviRoute 画路径
     */
    public void drawNaviRoute(FeatureCollection naviRoute){
        mIndoorMapView.drawNaviRoute(naviRoute);
    }

    /**
     * 消除导航路径
     */
    public void clearNaviRoute() {
        mIndoorMapView.clearNaviRoute();
    }

    /**
     * Thin wrapper over CoordinateUtil, also used by converToScreenCoordinate.
     */
    public CoordinateModel lonLat2WebMercator(CoordinateModel lng_lat) {
        return CoordinateUtil.lonLat2WebMercator(lng_lat);
    }

    public CoordinateModel webMercator2LonLat(CoordinateModel webMercatorCoordinate) {
        return CoordinateUtil.webMercator2LonLat(webMercatorCoordinate);
    }




    /**
     * Keeps the building and custom floor id here and gives the view the building and the
     * FloorModel or planar-graph id it works with.
     */
    private void updateDataId(long buildingId, int mj_floor, long tj_floor){
        mCurBuildingId = buildingId;
        mCurFloorId = mj_floor;
        mIndoorMapView.updateDataId(buildingId,tj_floor);
    }

    /**
     * Floor ids in these callbacks are custom floor ids. Begin is sent by switchFloor,
     * switchBuilding and switchPoi; a failure sends onChangePanarGraphFailed after it, and end
     * comes from the view listener installed by setOnChangePlanarGraph.
     */
    public interface  OnChangePlanarGraph{
        void onBeginChangePlanarGraph(int oldFloorId,int newFloorId);
        void onEndChangePlanarGraph(int oldFloorId,int newFloorId);

        void onChangePanarGraphFailed();
    }
}
