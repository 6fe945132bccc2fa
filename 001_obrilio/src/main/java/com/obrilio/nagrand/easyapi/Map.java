/*
 * Wraps a MapView in one entry point that loads indoor map data, forwards the view's gesture, load
 * and floor-change events to its own listener lists, and supplies the built-in scale, compass,
 * floor list and 2D/3D switch widgets. Loading by map id is a chain of DataSource callbacks:
 * requestMap gives a POI id, requestPOI gives its type, a BUILDING fetches its child floors and
 * opens the default one, and any other type is opened directly. Every path ends in switchMapWithID
 * or startWithLocalPath, which both reach drawPlanarGraph. That call clears mapLoaded, and the
 * view's LOAD_EDN status sets it again. Each failed request goes to onDataSourceRequestError,
 * which is never null.
 */
package com.obrilio.nagrand.easyapi;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrilio.nagrand.data.DataSource;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FloorModel;
import com.obrilio.nagrand.data.LocationList;
import com.obrilio.nagrand.data.LocationModel;
import com.obrilio.nagrand.data.MapModel;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.tools.ViewUtils;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.gestures.OnSkewListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.overlay.OverlayCell;
import com.obrilio.nagrand.view.widgets.Compass;
import com.obrilio.nagrand.view.widgets.FloorLayout;
import com.obrilio.nagrand.view.widgets.Scale;
import com.obrilio.nagrand.view.widgets.Switch;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Map {

    /**
     * Receives the name of the request step that failed ("requestMap", "requestPOI",
     * "requestPOIChildren" or "requestPlanarGraph") and the state the DataSource returned.
     */
    public interface OnDataSourceRequestError {
        /**
         * A no-op handler that stands in when no error listener is set, so the request callbacks
         * can call onDataSourceRequestError without a null check.
         */
        static OnDataSourceRequestError DEFAULt = new OnDataSourceRequestError() {
            @Override
            public void onRequestError(String methodName,DataSource.ResourceState state) {

            }
        };

        public abstract void onRequestError(String methodName,DataSource.ResourceState state);
    }

    /**
     * 显示效果,2D/3D,文字提示
     */
    private static final String TEXT_2D = "2D";
    /**
     * Label shown while the switch is off, which is the tilted state; TEXT_2D is shown while it is
     * on.
     */
    private static final String TEXT_3D = "3D";

    /**
     * 上下文管理器
     */
    private final Context context;

    /**
     * MapView
     */
    private final MapView mapView;

    /**
     * 错误处理回调
     */
    private OnDataSourceRequestError onDataSourceRequestError = OnDataSourceRequestError.DEFAULt;

    //数据请求线
    private DataSource dataSource;

    //楼层ID,楼层名称
    private long floorId;
    /**
     * floorId starts at 0 and changes only after a plane graph loads successfully. Asking
     * switchMapWithID for the id already held, including 0 before any load, does nothing.
     */
    private String floorName;

    //楼层列表
    private LocationList floorList;
    //PlanarGraph
    private PlanarGraph planarGraph;
    //MapInfo
    private MapModel mapModel;

    //Listener列表
    private List<MapView.OnChangePlanarGraph> onChangePlanarGraphs;
    /**
     * Each list is filled only through its add method, which skips duplicates, and each is read by
     * the matching dispatcher set up in the constructor.
     */
    private List<MapView.OnLoadStatusListener> onMapViewLoadingListeners;
    private List<OnZoomListener> onZoomListeners;
    private List<OnSkewListener> onSkewListeners;
    private List<OnSingleTapListener> onSingleTapListeners;

    //内部控件
    private Scale scale;
    private Compass compass;
    private FloorLayout floorLayout;
    private Switch switchButton;

    /**
     * Volatile because the load-status callback writes it and checkMapLoaded may read it from
     * another thread.
     */
    private volatile boolean mapLoaded = false;

    public Map(Context context) {
        // Builds a MapView named "default" for callers that do not supply their own.
        this(context, new MapView("default", context));
    }

    public Map(Context context, final MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        // Each request in the loading chain reads this field when it runs, so setDataSource during
        // a chain sends the remaining steps to the new source.
        this.dataSource = new DataSource("http://api.indoormaps.example/");
        // Copy-on-write lists let a listener add or remove listeners while an event is being sent.
        // The iterator walks a snapshot, so such changes take effect from the next event.
        this.onChangePlanarGraphs = new CopyOnWriteArrayList<MapView.OnChangePlanarGraph>();
        this.onMapViewLoadingListeners = new CopyOnWriteArrayList<MapView.OnLoadStatusListener>();
        this.onZoomListeners = new CopyOnWriteArrayList<OnZoomListener>();
        this.onSkewListeners = new CopyOnWriteArrayList<OnSkewListener>();
        this.onSingleTapListeners = new CopyOnWriteArrayList<OnSingleTapListener>();

        /**
         * 缩放监听
         */
        this.mapView.setOnZoomListener(new OnZoomListener() {

            @Override
            public void preZoom(MapView mapView, float fromScale, float toScale) {
                // Listeners are called in the order they were added, on whatever thread MapView
                // uses to deliver the callback.
                Iterator<OnZoomListener> iterator = Map.this.onZoomListeners.iterator();
                while (iterator.hasNext()) {
                    OnZoomListener listener = iterator.next();
                    listener.preZoom(mapView, fromScale, toScale);
                }
            }

            @Override
            public void onZoom(MapView mapView, boolean isFling) {
                Iterator<OnZoomListener> iterator = Map.this.onZoomListeners.iterator();
                while (iterator.hasNext()) {
                    OnZoomListener listener = iterator.next();
                    listener.onZoom(mapView, isFling);
                }
            }

            @Override
            public void postZoom(MapView map, float fromScale, float toScale) {
                // The scale and compass are invalidated before user listeners run, so they redraw
                // for the final zoom even if a listener throws.
                Map.this.scale.invalidate();
                Map.this.compass.invalidate();
                Iterator<OnZoomListener> iterator = Map.this.onZoomListeners.iterator();
                while (iterator.hasNext()) {
                    OnZoomListener listener = iterator.next();
                    listener.postZoom(map, fromScale, toScale);
                }
            }
        });

        /**
         * 倾斜监听
         */
        this.mapView.setOnSkewListener(new OnSkewListener() {

            @Override
            public void onSkewBegin(MapView map, double angle) {
                Iterator<OnSkewListener> iterator = Map.this.onSkewListeners.iterator();
                while (iterator.hasNext()) {
                    OnSkewListener listener = iterator.next();
                    listener.onSkewBegin(map, angle);
                }
            }

            @Override
            public void onSkew(MapView map, double angle) {
                Iterator<OnSkewListener> iterator = Map.this.onSkewListeners.iterator();
                while (iterator.hasNext()) {
                    OnSkewListener listener = iterator.next();
                    listener.onSkew(map, angle);
                }
            }

            @Override
            public void onSkewEnd(MapView map, double angle) {
                // A finished tilt under 10 degrees turns the switch on (2D label); for example, 4
                // gives on and 60 gives off. This keeps the switch in step with tilts made by
                // gesture rather than by the switch.
                Map.this.switchButton.setStatus(angle < 10 ? true : false);
                Iterator<OnSkewListener> iterator = Map.this.onSkewListeners.iterator();
                while (iterator.hasNext()) {
                    OnSkewListener listener = iterator.next();
                    listener.onSkewEnd(map, angle);
                }
            }
        });

        /**
         * 单击监听
         */
        this.mapView.setOnSingleTapListener(new OnSingleTapListener() {

            @Override
            public void onSingleTap(MapView map, float x, float y) {
                Iterator<OnSingleTapListener> iterator = Map.this.onSingleTapListeners.iterator();
                while (iterator.hasNext()) {
                    OnSingleTapListener listener = iterator.next();
                    listener.onSingleTap(map, x, y);
                }
            }
        });

        /**
         * 载入状态被监听
         */
        this.mapView.setOnLoadStatusListener(new MapView.OnLoadStatusListener() {

            @Override
            public void onLoadStatus(MapView mapView, int progress, MapView.LoadStatus status) {
                // Only LOAD_EDN changes state; it sets mapLoaded and falls through to the break.
                // Every status, including LOAD_EDN, is then forwarded with its progress value.
                switch (status) {
                    case LOAD_EDN:
                        Map.this.mapLoaded = true;
                    default:
                        break;
                }
                Iterator<MapView.OnLoadStatusListener> iterator = Map.this.onMapViewLoadingListeners.iterator();
                while (iterator.hasNext()) {
                    MapView.OnLoadStatusListener listener = iterator.next();
                    listener.onLoadStatus(mapView, progress, status);
                }
            }
        });

        /**
         * PlanarGraph变更监听
         */
        this.mapView.setOnChangePlanarGraph(new MapView.OnChangePlanarGraph() {

            @Override
            public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph, long oldId, long newId) {
                // A new plane graph can change the scale and north direction, so both widgets are
                // invalidated before listeners hear of the change.
                Map.this.scale.invalidate();
                Map.this.compass.invalidate();
                Iterator<MapView.OnChangePlanarGraph> iterator = Map.this.onChangePlanarGraphs.iterator();
                while (iterator.hasNext()) {
                    MapView.OnChangePlanarGraph listener = iterator.next();
                    listener.onChangePlanarGraph(oldPlanarGraph, newPlanarGraph, oldId, newId);
                }
            }
        });

        this.scale = new Scale(this.context);
        // The fixed id 1 is what setDefaultWidgetContrainer uses to place the floor list ABOVE the
        // scale. Another view in the same container with id 1 would break that placement.
        this.scale.setId(1);
        this.scale.setMapView(this.mapView);
        this.compass = new Compass(context);
        this.compass.setMapView(this.mapView);
        this.floorLayout = new FloorLayout(context);
        this.floorLayout.setOnFloorItemClickListener(new FloorLayout.OnFloorItemClickListener() {
            @Override
            public void onItemClick(long mapId, String floorName) {
                // Clicking the floor already shown only closes the list. Any other floor starts a
                // load, and the list closes at once without waiting for the result.
                if (mapId != Map.this.floorId)
                    Map.this.switchMapWithID(mapId, floorName);
                Map.this.floorLayout.hideList();
            }
        });

        this.switchButton = new Switch(this.context);
        this.switchButton.setTextOn(TEXT_2D);
        this.switchButton.setTextOff(TEXT_3D);
        // Starts in the on (2D) state.
        this.switchButton.setStatus(true);
        this.switchButton.setOnSwitchListener(new Switch.OnSwitchListener() {

            @Override
            public void onSwitch(Switch switchBtn, boolean isOn) {
                // The view is refreshed before the tilt animation starts.
                Map.this.mapView.doRefresh(100, true);
                if (isOn) {
                    // On means flat (0 degrees) and off means tilted to 60 degrees. Each resulting
                    // onSkewEnd then sets the switch to match, since 0 is under 10 and 60 is not.
                    Map.this.mapView.skewToAngle(0);
                } else {
                    Map.this.mapView.skewToAngle(60);
                }
            }
        });
    }

    /**
     * 通过mapID启动
     *
     * @param mapID
     */
    public void startWithMapID(long mapID) {
        // Nothing is drawn until the whole chain succeeds. A failure at any step stops the chain
        // and reports that step's name, leaving the current map as it was.
        dataSource.requestMap(mapID, new DataSource.OnRequestDataEventListener<MapModel>() {
            @Override
            public void onRequestDataEvent(DataSource.ResourceState resourceState, final MapModel mapInfo) {
                if (!checkResourceState(resourceState)) {
                    Map.this.onDataSourceRequestError.onRequestError("requestMap",resourceState);
                    return;
                }
                Map.this.mapModel = mapInfo;

                // The map's POI id can name either a building or a single floor; the next request
                // decides which.
                final long buildingOrFloorId = MapModel.POI.get(mapInfo);

                final String buildingOrFloorName = MapModel.address.get(mapInfo);

                dataSource.requestPOI(buildingOrFloorId, new DataSource.OnRequestDataEventListener<LocationModel>() {
                    @Override
                    public void onRequestDataEvent(DataSource.ResourceState resourceState, LocationModel locationModel) {
                        if (!checkResourceState(resourceState)) {
                            Map.this.onDataSourceRequestError.onRequestError("requestPOI",resourceState);
                            return;
                        }
                        String type = LocationModel.type.get(locationModel);
                        // A BUILDING goes on to its child floors. Any other type is drawn as a
                        // floor, using the map's address as the floor name.
                        if (type.equals("BUILDING")) {
                            Map.this.requestPOIChildren(buildingOrFloorId);
                        } else {
                            Map.this.switchMapWithID(buildingOrFloorId, buildingOrFloorName);
                        }
                    }
                });
            }
        });
    }

    /**
     * 通过本地数据开启地图
     *
     * @param url
     */
    public void startWithLocalPath(String url) {
        // A null or empty path is ignored without reporting an error.
        if (null == url || url.length() == 0)
            return;

        // A locally loaded graph leaves floorId and floorName unchanged, so a later
        // switchMapWithID compares against the last floor loaded from the data source.
        PlanarGraph planarGraph = PlanarGraph.createPlanarGraph(this.context, url);
        drawPlanarGraph(planarGraph);
    }

    /**
     * 切换楼层
     *
     * @param floorId
     */
    public void switchMapWithID(final long floorId, final String floorName) {
        // The early return skips the request when the floor is already shown. A floor still in
        // flight does not count, so two quick calls for the same new floor both send requests.
        if (this.floorId == floorId)
            return;
        dataSource.requestPlanarGraph(floorId, new DataSource.OnRequestDataEventListener<PlanarGraph>() {
            @Override
            public void onRequestDataEvent(DataSource.ResourceState resourceState, PlanarGraph planarGraph) {
                // Checked again on arrival because another request for the same floor may have
                // completed first. For example, two clicks on floor 7: the first reply sets
                // floorId to 7, and the second reply is discarded here.
                if (Map.this.floorId == floorId)
                    return;
                if (!checkResourceState(resourceState)) {
                    Map.this.onDataSourceRequestError.onRequestError("requestPlanarGraph",resourceState);
                    return;
                }
                // The id and name are set only on success, so a failed load keeps the previous
                // floor and the same id can be requested again.
                Map.this.floorId = floorId;
                Map.this.floorName = floorName;
                drawPlanarGraph(planarGraph);
            }
        });
    }

    /**
     * 切换楼层，楼层名称取自已载入的楼层列表（不在列表中则为null）
     *
     * @param floorId
     */
    public void switchMapWithID(long floorId) {
        // Looks up the name in the floor list from the last building load. It stays null if no
        // list has been loaded or the id is not in it.
        String name = null;
        for (int i = 0; this.floorList != null && i < this.floorList.getSize(); i++) {
            LocationModel poi = this.floorList.getPOI(i);
            if (LocationModel.id.get(poi) == floorId) {
                name = LocationModel.address.get(poi);
                break;
            }
        }
        switchMapWithID(floorId, name);
    }

    /**
     * 获得楼层ID
     *
     * @return floorId
     */
    public long getFloorId() {
        return floorId;
    }

    public String getFloorName() {
        return floorName;
    }

    /**
     * 移除所有标注(覆盖物)
     */
    public void removeAllOverlay() {
        this.mapView.removeAllOverlay();
    }

    /**
     * 设置标注(覆盖物)的容器
     *
     * @param container
     */
    public void setOverlayContainer(ViewGroup container) {
        // All four overlay methods hand the call straight to the MapView and keep no overlay state
        // here.
        this.mapView.setOverlayContainer(container);
    }

    /**
     * 移除标注
     *
     * @param overlay
     */
    public void removeOverlay(OverlayCell overlay) {
        this.mapView.removeOverlay(overlay);
    }

    /**
     * 放置标注
     *
     * @param overlay
     */
    public void addOverlay(OverlayCell overlay) {
        this.mapView.addOverlay(overlay);
    }

    /**
     * 生产默认的控件
     *
     * @param container
     */
    public void setDefaultWidgetContrainer(RelativeLayout container) {
        //比例尺
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewUtils.dip2px(this.context, 50), ViewUtils.dip2px(this.context, 30));
        // Scale: 50x30 dip, at the bottom left with 10 dip margins; dip2px converts these to
        // pixels for the device density.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.setMargins(ViewUtils.dip2px(this.context, 10), ViewUtils.dip2px(this.context, 10), 0, ViewUtils.dip2px(this.context, 10));
        container.addView(this.scale, lp);

        //指南针
        lp = new RelativeLayout.LayoutParams(ViewUtils.dip2px(this.context, 36), ViewUtils.dip2px(this.context, 36));
        // With no alignment rule, RelativeLayout puts the compass at the top left, 10 dip in.
        lp.setMargins(ViewUtils.dip2px(this.context, 10), ViewUtils.dip2px(this.context, 10), 0, 0);
        container.addView(this.compass, lp);

        //楼层
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(ViewUtils.dip2px(this.context, 10), ViewUtils.dip2px(this.context, 10), 0, 0);
        // The floor list sits directly above the scale. This depends on the scale being added to
        // the same container and keeping id 1.
        lp.addRule(RelativeLayout.ABOVE, this.scale.getId());
        container.addView(this.floorLayout, lp);

        //2D/3D开关
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ViewUtils.dip2px(this.context, 10), ViewUtils.dip2px(this.context, 10), 0);
        // The 2D/3D switch is at the top right, 10 dip from the top and right edges.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        container.addView(this.switchButton, lp);
    }

    /**
     * 获得内置的scale控件
     *
     * @return scale
     */
    public Scale getScale() {
        return this.scale;
    }

    /**
     * 获得内置的compass控件
     *
     * @return compass
     */
    public Compass getCompass() {
        return this.compass;
    }

    /**
     * 获得内置的楼层列表控件
     *
     * @return floorLayout
     */
    public FloorLayout getFloorLayout() {
        return this.floorLayout;
    }

    /**
     * 获得内置的切换控件
     *
     * @return switchButton
     */
    public Switch getSwitch() {
        return this.switchButton;
    }

    /**
     * 创建Feature图层
     *
     * @return FeatureLayler
     */
    public FeatureLayer addFeatureLayer(String name) {

        // The layer gets the view's offset before it is added, in that order, and the layer is
        // returned so features can be placed on it.
        FeatureLayer featureLayer =  new FeatureLayer(name);
        mapView.setLayerOffset(featureLayer);
        mapView.addLayer(featureLayer);

        return featureLayer;
    }

    /**
     * 是否完成初始化
     *
     * @return init status
     */
    public boolean checkMapLoaded() {
        // False from construction and from each drawPlanarGraph call until the view reports
        // LOAD_EDN for the new graph.
        return this.mapLoaded;
    }

    /**
     * 创建Feature
     *
     * @param feature
     * @param featureLayer
     * @return Feature
     */
    public Feature createFeature(Feature feature, FeatureLayer featureLayer) {
        // Adds the given feature to the layer and returns that same instance.
        featureLayer.addFeature(feature);
        return feature;
    }

    /**
     * 添加缩放监听
     *
     * @param listener
     */
    public void addOnZoomListener(OnZoomListener listener) {
        // Each add method skips a listener already present, so a listener is called at most once
        // per event however often it is added. Each remove method does nothing for an absent one.
        if (this.onZoomListeners.contains(listener))
            return;
        this.onZoomListeners.add(listener);
    }

    /**
     * 移除缩放监听
     *
     * @param listener
     */
    public void removeOnZoomListener(OnZoomListener listener) {
        if (this.onZoomListeners.contains(listener))
            this.onZoomListeners.remove(listener);
    }

    /**
     * 添加倾斜监听
     *
     * @param listener
     */
    public void addOnSkewListener(OnSkewListener listener) {
        if (this.onSkewListeners.contains(listener))
            return;
        this.onSkewListeners.add(listener);
    }

    /**
     * 移除倾斜监听
     *
     * @param listener
     */
    public void removeOnSkewListener(OnSkewListener listener) {
        if (this.onSkewListeners.contains(listener))
            this.onSkewListeners.remove(listener);
    }

    /**
     * 添加单击监听
     *
     * @param listener
     */
    public void addOnSingleTapListener(OnSingleTapListener listener) {
        if (this.onSingleTapListeners.contains(listener))
            return;
        this.onSingleTapListeners.add(listener);
    }

    /**
     * 移除单机监听
     *
     * @param listener
     */
    public void removeOnSingleTapListener(OnSingleTapListener listener) {
        if (this.onSingleTapListeners.contains(listener))
            this.onSingleTapListeners.remove(listener);
    }

    /**
     * 添加PlanarGraph变更监听
     *
     * @param listener
     */
    public void addOnChangePlanarGraph(MapView.OnChangePlanarGraph listener) {
        if (this.onChangePlanarGraphs.contains(listener))
            return;
        this.onChangePlanarGraphs.add(listener);
    }

    /**
     * 移除PlanarGraph变更监听
     *
     * @param listener
     */
    public void removeOnChangePlanarGraph(MapView.OnChangePlanarGraph listener) {
        if (this.onChangePlanarGraphs.contains(listener))
            this.onChangePlanarGraphs.remove(listener);
    }

    /**
     * 载入状态被监听
     *
     * @param listener
     */
    public void addOnLoadStatusListener(MapView.OnLoadStatusListener listener) {
        if (this.onMapViewLoadingListeners.contains(listener))
            return;
        this.onMapViewLoadingListeners.add(listener);
    }

    /**
     * 移除载入状态监听
     *
     * @param listener
     */
    public void removeOnLoadStatusListener(MapView.OnLoadStatusListener listener) {
        if (this.onMapViewLoadingListeners.contains(listener))
            this.onMapViewLoadingListeners.remove(listener);
    }

    /**
     * 设置数据请求错误监听
     *
     * @param listener
     */
    public void setOnDataSourceRequestError(OnDataSourceRequestError listener) {
        // Passing null restores the no-op handler, so errors are then dropped silently.
        this.onDataSourceRequestError = listener == null ? OnDataSourceRequestError.DEFAULt : listener;
    }

    /**
     * 设置数据请求器
     *
     * @param dataSource
     */
    public void setDataSource(DataSource dataSource) {
        // Replaces the source for all later requests, including the remaining steps of a chain
        // already under way.
        this.dataSource = dataSource;
    }

    /**
     * 获得当前的数据请求器
     *
     * @return resource
     */
    public DataSource dataSource() {
        return dataSource;
    }

    /**
     * 获得MapView
     * @return MapView
     */
    public MapView mapView(){
        return mapView;
    }

    /**
     * 获得楼层列表数据
     *
     * @param poiId
     */
    private void requestPOIChildren(final long poiId) {
        dataSource.requestPOIChildren(poiId, new DataSource.OnRequestDataEventListener<LocationList>() {
            @Override
            public void onRequestDataEvent(DataSource.ResourceState resourceState, LocationList locationList) {
                // An empty floor list is reported as an error even though the request itself
                // succeeded, so the state passed on may be OK or CACHE.
                if (!checkResourceState(resourceState) || locationList.getSize() == 0) {
                    Map.this.onDataSourceRequestError.onRequestError("requestPOIChildren",resourceState);
                    return;
                }
                // The list is stored and given to the floor widget before a floor is chosen. This
                // lets switchMapWithID(long) resolve names from it.
                Map.this.floorList = locationList;
                Map.this.floorLayout.initData(locationList);
                int size = Map.this.floorList.getSize();
                for (int i = 0; i < size; i++) {
                    LocationModel poi = Map.this.floorList.getPOI(i);
                    // The first floor marked default is opened. If none is marked, the list is
                    // shown but no floor is drawn.
                    if (FloorModel.default_.get(poi)) {
                        Map.this.switchMapWithID(LocationModel.id.get(poi), LocationModel.address.get(poi));
                        break;
                    }
                }
            }
        });
    }

    //绘制PlanarGraph
    private void drawPlanarGraph(PlanarGraph planarGraph) {
        // The flag is cleared before the view starts on the new graph, so checkMapLoaded reports
        // false until that graph's LOAD_EDN arrives.
        this.mapLoaded = false;
        this.planarGraph = planarGraph;
        this.mapView.drawPlanarGraph(planarGraph);
        this.mapView.start();
    }

    //检测请求状态
    private boolean checkResourceState(DataSource.ResourceState resourceState) {
        // Cached and fresh data are both accepted; any other state counts as a failure.
        return resourceState == DataSource.ResourceState.OK || resourceState == DataSource.ResourceState.CACHE;
    }
}
