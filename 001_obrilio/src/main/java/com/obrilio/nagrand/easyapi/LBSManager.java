/*
 * Ties a positioning source, a route planner and the map view together so that position fixes move
 * a marker on the map and can drive step-by-step navigation along a planned route. A
 * PositioningManager reports status changes to the listener set in switchPostionType: START shows
 * the marker and registers the orientation sensor, STOP and CLOSE unregister it, and MOVE stores
 * the fix, may start or advance navigation, updates the marker and may switch floors. The
 * NavigateManager reports route results, which fill the navigation layer and set the naving flag
 * that dynamic navigation needs. A route must therefore be planned with navigateFromPoint before
 * startDynamic has any effect, and close should run before the map is closed.
 */
package com.obrilio.nagrand.easyapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.data.DataElement;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.DynamicNavigateParams;
import com.obrilio.nagrand.navigate.DynamicNavigateWrapper;
import com.obrilio.nagrand.navigate.NavigateManager;
import com.obrilio.nagrand.navigate.OnDynamicNavigateListener;
import com.obrilio.nagrand.position.Location;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.ble.BeaconPositioningManager;
import com.obrilio.nagrand.position.wifi.SinglePositioningManager;
import com.obrilio.nagrand.view.MapView;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.overlay.LocationOverlay;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * @Desc: 这个类是封装定位以及后续的动态导航
 *
 */
public class LBSManager implements SensorEventListener {

	/**
	 * Location type codes passed as the type argument of onLBSLocationChange; a custom positioning
	 * manager that is neither kind leaves locationType at its earlier value, which starts at 0.
	 */
	public static final int WIFI = 1;
	public static final int BLE = 2;
    /**
     * Mode codes for setNavigateMode; the constructor starts with mode 0, which is neither of
     * them.
     */
    public static final int REAL = 1; 	//实时动态导航，拿当前点重新规划
	public static final int MOCK = 2; 	//模拟动态导航，沿原线路导航
	private Context context;
	private final Map map;
	private long mapFloorId;
    public interface OnLBSLocationChangeListener{
        /**
         * No-op implementation, so callers can override only the callbacks they need.
         */
        public static final OnLBSLocationChangeListener DEFAULT = new OnLBSLocationChangeListener() {
            @Override
            public void onLBSLocationChange(Location location, int type) {

            }

            @Override
            public void onLBSLocationError(PositioningManager.LocationStatus status) {

            }

            @Override
            public void onLBSLocationStart() {

            }

            @Override
            public void onLBSLocationEnd() {

            }
        };

        public void onLBSLocationChange(Location location, int type);
        public void onLBSLocationError(PositioningManager.LocationStatus status);
        public void onLBSLocationStart();
        public void onLBSLocationEnd();
    }

	public interface OnNavigationListener{
		public static final OnNavigationListener DEFAULT = new OnNavigationListener() {
			@Override
			public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection collection) {

			}

			@Override
			public void onNavigateError(NavigateManager.NavigateState state) {

			}
		};

		/** 导航计算成功回调，state为状态码 **/
		public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection collection);
		/** 导航计算错误回调 **/
		public void onNavigateError(NavigateManager.NavigateState state);
	}

    public interface OnDynamicListener{
        public static final OnDynamicListener DEFAULT = new OnDynamicListener() {
            @Override
            public void onLeaveNaviLine(Location location, float distance) {

            }

            @Override
            public void onDynamicChange(DynamicNavigateWrapper dynamicNavigateWrapper) {

            }
        };

        /** 动态导航回调，dynamicNavigateWrapper为导航结果数据 **/
        public void onDynamicChange(DynamicNavigateWrapper dynamicNavigateWrapper);
        /** 当前用户偏离导航线时的回调 **/
        public void onLeaveNaviLine(Location location, float distance);
    }

	/**
	 * Set when startDynamic is asked for before any fix exists; the next MOVE fix clears it and
	 * starts navigation from that fix.
	 */
	private boolean waitLocationStartDynamicNavi = false;
	/**
	 * Set true by a successful route result and false by a failed one; dynamic navigation neither
	 * starts nor steps while it is false.
	 */
	private volatile boolean naving = false; //正在导航过程中
	private volatile boolean isStartDynamicNavi = false;//是否开启动态导航

    private List<OnNavigationListener> onNavigationListeners;
    private List<OnDynamicListener> onDynamicListeners;

	private MapView.OnChangePlanarGraph onChangePlanarGraph;
    private FeatureLayer naviLayer;
	private String navigateLayerName = "navigate";

	/**
	 * Snap distance for dynamic navigation; 0 turns off snapping and the off-route check, so every
	 * fix is passed on unchanged.
	 */
	private float correctionRadius = 0;

	/**
	 * Tracks whether startUpdatingLocation has run, so start and stop reach the positioning
	 * manager only once each.
	 */
	private volatile boolean isLocationStart;
	private Timer refreshTimer;
	private boolean autoChangeFloor =false;

	private int locationType;
    private Coordinate userLocation;
	private long userFloorId;
	private PositioningManager<? extends Location> positioningManager;

	private List<OnLBSLocationChangeListener> onLBSLocationChangeListeners;
	private NavigateManager navigateManager;
    private LocationOverlay locationOverlay;

    private DynamicNavigateParams dynamicNavigateParams;

    private SensorManager sensorManager;

    /**
     * 此构造方法为真实定位数据接入
     * @param map          map
     * @param context      context
     * @param apId         用于定位的AP ID
     */
    public LBSManager(Map map, Context context, String apId) {
        this(map, context, new SinglePositioningManager(apId));
        // Delegation has already set WIFI through the instanceof check in switchPostionType; this
        // assignment gives the same value.
        locationType = WIFI;
    }

    /**
     * 此构造方法为Beacon定位数据接入
     * @param map       map
     * @param context   context
     * @param mapId     builder平台上地图ID
     * @param token     builder平台上地图token
     */
    public LBSManager(Map map, Context context, long mapId, String token) {
        this(map, context, new BeaconPositioningManager(context, mapId, token));
        locationType = BLE;
    }

    /**
     * 此构造方法为自定义数据接入
     * @param map                   map
     * @param context               context
     * @param positioningManager    自定义定位接入
     */
    public LBSManager(Map map, Context context, PositioningManager<? extends Location> positioningManager) {
		this.map = map;
		this.context = context;

        // Copy-on-write lists let a listener add or remove listeners while a callback loop is
        // iterating.
        this.onNavigationListeners = new CopyOnWriteArrayList<OnNavigationListener>();
        this.onLBSLocationChangeListeners = new CopyOnWriteArrayList<OnLBSLocationChangeListener>();
        this.onDynamicListeners = new CopyOnWriteArrayList<OnDynamicListener>();

        locationOverlay = new LocationOverlay(context, map.mapView(), 1000);

        switchPostionType(positioningManager);

        navigateManager = new NavigateManager();
		// Dynamic results reach listeners and the map only while the map is loaded; otherwise they
		// are dropped.
		navigateManager.setOnDynamicNavigateListener(new OnDynamicNavigateListener() {
			@Override
			public void onNavigate(DynamicNavigateWrapper dynamicNavigateWrapper) {
				if(map.checkMapLoaded()) {
                    for (OnDynamicListener dynamicListener : onDynamicListeners) {
                        dynamicListener.onDynamicChange(dynamicNavigateWrapper);
                    }
                    map.mapView().navigateOperate(dynamicNavigateWrapper.mNavigateMapOperate);
                }
			}
		});

        dynamicNavigateParams = new DynamicNavigateParams();
        dynamicNavigateParams.mDynamicNavigationMode = 0;

		navigateManager.initParams(dynamicNavigateParams);
		navigateManager.setOnNavigateComplete(new NavigateManager.OnNavigateComplete() {
			@Override
			public void onNavigateComplete(NavigateManager.NavigateState state, FeatureCollection navigateRoute) {

				// Only these three success states and six error states change naving; any other
				// state is ignored and leaves naving and the layer as they were.
				switch (state) {
					case OK:
					case CLIP_NAVIGATE_SUCCESS:
					case SWITCH_NAVIGATE_SUCCESS:
						naving = true;
						// The layer is cleared first so each result replaces the previous route
						// rather than adding to it.
						naviLayer.clearFeatures();
						naviLayer.addFeatures(navigateRoute);
                        for (OnNavigationListener navigationListener : onNavigationListeners) {
                            navigationListener.onNavigateComplete(state, navigateRoute);
                        }
                        break;

                    case CLIP_NAVIGATE_ERROR:
                    case NAVIGATE_REQUEST_ERROR:
                    case NAVIGATE_REQUEST_TIMEOUT:
                    case NAVIGATE_UNKNOWN_ERROR:
                    case NAVIGATE_NOT_FOUND:
                    case PLANARGRAPH_ERROR:
                        naving = false;
                        for (OnNavigationListener navigationListener : onNavigationListeners) {
                            navigationListener.onNavigateError(state);
                        }
                        break;
                }
            }
        });

		onChangePlanarGraph = new MapView.OnChangePlanarGraph() {
			@Override
			public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph, long oldPlanarGraphId, long newPlanarGraphId) {
				// Every floor change records the shown floor, re-adds the navigation layer under
				// the current name, and switches the route graph to that floor.
				mapFloorId = newPlanarGraphId;
				naviLayer = map.addFeatureLayer(navigateLayerName);
				switchPlanarGraph(newPlanarGraphId);
			}
		};
		map.addOnChangePlanarGraph(onChangePlanarGraph);
		// A map that already shows its floor has no change to report: take its floor and lay the
		// navigation layer now.
		if (map.checkMapLoaded()) {
			mapFloorId = map.getFloorId();
			naviLayer = map.addFeatureLayer(navigateLayerName);
		}
	}

    /**
     * 切换定位接入方式
     * @param positioningManager 定位数据接入方式
     * @param <T>                指定定位数据类型，继承于Location
     */
    public <T extends Location> void switchPostionType(PositioningManager<T> positioningManager) {

        // The listener installed below goes on the new manager; the previous manager is not
        // stopped here.
        this.positioningManager = positioningManager;

        if (positioningManager instanceof SinglePositioningManager) {
            locationType = WIFI;
        }else if (positioningManager instanceof BeaconPositioningManager) {
            locationType = BLE;
        }

        positioningManager.setOnLocationChangeListener(new PositioningManager.OnLocationChangeListener<T>() {
            @Override
            public void onLocationChange(PositioningManager.LocationStatus status, T oldLocation, final T newLocation) {
                switch (status) {
                    case START:
                        // The marker is reset to 0,0, which the MOVE handler reads as "not yet
                        // placed" so the first fix positions it directly.
                        locationOverlay.init(new double[]{0,0});
                        map.addOverlay(locationOverlay);
                        //注册方向传感器
                        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
                        sensorManager.registerListener(LBSManager.this,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_FASTEST);
                        for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
                            onLBSLocationChangeListener.onLBSLocationStart();
                        }
                        break;

                    case STOP:
                        //关闭方向传感器（START 之前没有注册）
                        if (sensorManager != null)
                            sensorManager.unregisterListener(LBSManager.this);
                        for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
                            onLBSLocationChangeListener.onLBSLocationEnd();
                        }
                        break;

                    case CLOSE:
                        //关闭方向传感器（START 之前没有注册）
                        if (sensorManager != null)
                            sensorManager.unregisterListener(LBSManager.this);
                        break;

                    case ERROR:
                        for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
                            onLBSLocationChangeListener.onLBSLocationError(status);
                        }
                        break;

                    case MOVE:
                        final boolean otherFloor;

                        DataElement dataElement = newLocation.getProperties();
                        // The fix's floor id is read from its properties; the fix is expected to
                        // carry one.
                        userFloorId = Location.floorId.get(dataElement).longValue();
                        userLocation = newLocation.getPoint().getCoordinate();
                        // otherFloor is true when the fix's floor differs from
                        // the displayed floor. In that case the marker is hidden, no dynamic
                        // navigation step runs, and autoChangeFloor switches the map.
                        otherFloor = !(userFloorId == mapFloorId);

                        if (map.checkMapLoaded()) {

                            //如果标记了等待定位，则利用新定位点直接开启动态导航
                            if (waitLocationStartDynamicNavi) {
                                waitLocationStartDynamicNavi = false;
                                navigateManager.start(userLocation, userFloorId, 0);
                            }

                            //判断是否正在进行动态导航
                            if (isStartDynamicNavi && naving && !otherFloor) {
                                // Example with correctionRadius 5: a fix 3 away from the route is
                                // moved to the nearest route point and navigation advances; a fix
                                // 8 away reports onLeaveNaviLine with distance 8 and no step runs.
                                if (correctionRadius != 0) {
                                    double distance = navigateManager.getMinDistanceByPoint(
                                            userLocation);

                                    if (distance < correctionRadius) {
                                        userLocation = navigateManager.getPointOfIntersectioanByPoint(
                                                userLocation);
                                        navigateManager.dynamicNavigate(userLocation, userFloorId, 0);
                                    } else {
                                        for (OnDynamicListener dynamicListener : onDynamicListeners) {
                                            // Listeners receive the raw fix, not a snapped point,
                                            // together with its distance from the route.
                                            dynamicListener.onLeaveNaviLine(newLocation, (float) distance);
                                        }
                                    }

                                } else {
                                    navigateManager.dynamicNavigate(userLocation, userFloorId, 0);
                                }
                            }

                            //更新当前位置，更改状态...
                            locationOverlay.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (otherFloor || !map.checkMapLoaded()) {
                                        locationOverlay.setVisibility(View.GONE);
                                        return;
                                    }
                                    locationOverlay.setVisibility(View.VISIBLE);
                                    Types.Point point = map
                                            .mapView().converToScreenCoordinate(
                                                    userLocation.getX(),
                                                    userLocation.getY());
                                    // The marker is placed and then animated to the same screen
                                    // point converted from the latest fix. animTo leaves a marker
                                    // still at 0,0 where it is, so the first fix places it there.
                                    locationOverlay.init(point.x, point.y);
                                    if (locationOverlay.getX() == 0 && locationOverlay.getY() == 0)
                                        locationOverlay.position(new double[]{point.x, point.y});
                                    locationOverlay.animTo(point.x, point.y);
                                    locationOverlay.setFloorId(userFloorId);
                                }
                            });
                        }
                        //判断是自动切换楼层
                        if (autoChangeFloor && otherFloor) {
                            map.switchMapWithID(userFloorId);
                        }
                        // Listeners hear every fix, including fixes on another floor and fixes
                        // that arrive before the map is loaded.
                        for (OnLBSLocationChangeListener onLBSLocationChangeListener : onLBSLocationChangeListeners) {
                            onLBSLocationChangeListener.onLBSLocationChange(newLocation, locationType);
                        }
                        break;
                }
            }
        });
    }

    /**
     *
     * @param startCoordinate   开始点位置
     * @param startId           开始点对应地图ID
     * @param endCoordinate     结束点位置
     * @param endId             结束点对应地图ID
     * @param switchId          当前显示地图ID
     */
    public void navigateFromPoint(Coordinate startCoordinate,long startId,Coordinate endCoordinate,long endId,long switchId) {
        // Only starts planning; the outcome arrives later through the onNavigateComplete handler
        // set in the constructor, which fills the navigation layer and sets naving.
        navigateManager.navigation(startCoordinate.getX(),startCoordinate.getY(),startId,
                endCoordinate.getX(), endCoordinate.getY(), endId, switchId);
    }

	/**
	 * 拓扑图切换
	 * @param id
	 */
	public void switchPlanarGraph(long id) {
		navigateManager.switchPlanarGraph(id);
	}

    /**
     * 在addFeatureLayer之前调用
     * @param name
     */
    public void setNaviLayerName(String name) {
        // The name is used only the next time the layer is added on a floor change; a layer
        // already added under the earlier name keeps it.
        this.navigateLayerName = name;
    }

	/**
	 * 清除导航
	 */
	public void clearNavigate() {
		navigateManager.clear();
	}

    public FeatureLayer getNaviLayer() {
        return naviLayer;
    }

    /**
     * @param mode REAL：实时动态 MOCK：模拟动态
     */
    public void setNavigateMode(int mode) {
        // The mode is also written into the params object so that a later initParams call, as in
        // setCorrectionRadius, sends the same mode.
        dynamicNavigateParams.mDynamicNavigationMode = mode;
        navigateManager.setNavigateMode(mode);
    }

    /**
     * 校正半径 如果小于半径则自动校正  0此功能不开启
     * @param correctionRadius
     */
    public void setCorrectionRadius(float correctionRadius) {
        // The same value becomes the route manager's maximum offset, and the full params object is
        // sent again so its other settings stay in force.
        this.correctionRadius = correctionRadius;
        dynamicNavigateParams.mMaxOffsetDistance = correctionRadius;
        navigateManager.initParams(dynamicNavigateParams);
    }

    /**
     * 动态导航参数
     * @param dynamicNavigateParams
     */
    public void setDynamicNavigateParams(DynamicNavigateParams dynamicNavigateParams) {
        // The given object is kept, so later setNavigateMode and setCorrectionRadius calls write
        // into it.
        this.dynamicNavigateParams = dynamicNavigateParams;
        navigateManager.initParams(dynamicNavigateParams);
    }

    public void addOnNavigationListener(OnNavigationListener onNavigationListener) {
        // Null and a listener already in the list are ignored, so each listener is called at most
        // once per event.
        if (onNavigationListener != null &&
                !onNavigationListeners.contains(onNavigationListener)) {
            onNavigationListeners.add(onNavigationListener);
        }
    }

    public void removeOnNavigationListener(OnNavigationListener onNavigationListener) {
        if (onNavigationListener != null &&
                onNavigationListeners.contains(onNavigationListener)) {
            onNavigationListeners.remove(onNavigationListener);
        }
    }

    public void addOnDynamicListener(OnDynamicListener onDynamicListener) {
        if ((onDynamicListener != null) &&
                !onDynamicListeners.contains(onDynamicListener)) {
            onDynamicListeners.add(onDynamicListener);
        }
    }

    public void removeOnDynamicListener(OnDynamicListener onDynamicListener) {
        if (onDynamicListener != null
                || onDynamicListeners.contains(onDynamicListener)) {
            onDynamicListeners.remove(onDynamicListener);
        }
    }

    public void addOnLBSLocationChangeListener(OnLBSLocationChangeListener onLBSLocationChangeListener) {
        if (onLBSLocationChangeListener != null &&
                !onLBSLocationChangeListeners.contains(onLBSLocationChangeListener)) {
            onLBSLocationChangeListeners.add(onLBSLocationChangeListener);
        }
    }
    public void removeOnLBSLocationChangeListener(OnLBSLocationChangeListener onLBSLocationChangeListener) {
        if (onLBSLocationChangeListener != null &&
                onLBSLocationChangeListeners.contains(onLBSLocationChangeListener)) {
            onLBSLocationChangeListeners.remove(onLBSLocationChangeListener);
        }
    }

	/**
	 * 自动楼层切换，定位数据中楼层切换就会自动切换地图
	 * @param autoChangeFloor
	 */
	public void autoChangeFloor(boolean autoChangeFloor) {
		// When on, a fix on a floor other than the shown one makes the map switch to the fix's
		// floor.
		this.autoChangeFloor = autoChangeFloor;
	}

	/**
	 * 如果当前定位已启动，则以定位结果开启动态导航
	 * 否则当定位启动并获取到第一个点后，触发导航
	 */
	public void startDynamic() {
		// With a fix in hand navigation starts from it at angle 0; otherwise the wait flag hands
		// the start to the first MOVE fix, while the null call still marks dynamic navigation as
		// started and starts the refresh timer.
		if (isLocationStart && userLocation != null) {
			startDynamic(userLocation, userFloorId, 0);
		} else {
			waitLocationStartDynamicNavi = true;
			startDynamic(null,0,0);
		}
	}

	/**
	 * 前提为终点已选中
	 * @param point 导航起始点
	 * @param id 导航起始点所在地图的id
	 * @param phoneRotateAngle 在标记位置处的手机旋转角度
	 */
	public void startDynamic(Coordinate point,long id,float phoneRotateAngle) {
		// Does nothing if dynamic navigation is already on or no route has been planned, so
		// repeated calls never make a second timer.
		if (!isStartDynamicNavi && naving) {
			isStartDynamicNavi = true;

			if (point != null) {
				navigateManager.start(point, id, phoneRotateAngle);
			}

			// A new Timer is made on each start because stopDynamic cancels the previous one; the
			// overlays are redrawn every 50 ms, 20 times a second.
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					map.mapView().getOverlayController().refresh();
				}
			}, 0, 50);
		}
	}
	public void stopDynamic() {
		// The guard means stopping twice, or stopping before any start, does not touch the timer
		// or the route manager.
		if (isStartDynamicNavi) {
			isStartDynamicNavi = false;
			navigateManager.stop();
			refreshTimer.cancel();
		}
	}
    public LocationOverlay locationOverlay() {
		return locationOverlay;
	}
	public void resume() {
		// Pause and resume are forwarded only while dynamic navigation is on; otherwise they do
		// nothing.
		if (isStartDynamicNavi) {
			navigateManager.resume();
		}
	}
	public void pause() {
		if (isStartDynamicNavi) {
			navigateManager.pause();
		}
	}

	public void startUpdatingLocation() {
		// The START status that shows the marker and registers the sensor comes back through the
		// positioning manager's listener.
		if (!isLocationStart) {
            isLocationStart = true;
            positioningManager.start();
        }
	}
	public void stopUpdatingLocation() {
		if (isLocationStart) {
            isLocationStart = false;
            positioningManager.stop();
        }
	}

	public NavigateManager navigateManager() {
		return navigateManager;
	}

	public void setNavigateManager(NavigateManager navigateManager) {
		// Replaces the route manager used by this class; the listeners and parameters set in the
		// constructor stay on the earlier manager.
		this.navigateManager = navigateManager;
	}

    /**
     * 释放定位和地图相关资源
     * 建议在调用map.close()之前调用该方法
     */
    public void close() {
        // Location and navigation are stopped before the positioning manager is closed, and the
        // floor listener is removed so map floor changes no longer reach this object.
        stopUpdatingLocation();
        stopDynamic();
        positioningManager.close();
        map.removeOnChangePlanarGraph(onChangePlanarGraph);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (locationOverlay != null && map.checkMapLoaded()) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // values[0] is the heading in degrees; the map's rotation is subtracted so the
                // marker points the right way on a rotated map, e.g. heading 90 on a map rotated
                // 30 gives a marker rotation of 60.
                float degree = sensorEvent.values[0];
                locationOverlay.setRotation(degree - (float) map.mapView().getRotate());
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
