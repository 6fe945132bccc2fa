/*
 * Wraps a native map engine in an Android SurfaceView: it turns touches into move, zoom, rotate
 * and skew calls, forwards setters to the engine, and relays engine callbacks to listeners. The
 * native view is created only in the first surfaceCreated. Until then getPtr is NULLPTR, and most
 * setters post their native call to an InitQueue thread, which holds them in its looper until the
 * surface exists and then runs and quits. onTouchEvent keeps a gesture state that routes each move
 * to panning, the pinch path or the shove detector. When a gesture or animation ends, overlay
 * refreshes and collision passes are scheduled through the main handler and the engine's draw
 * thread. Drawing a planar graph replaces the held graph and the coordinate offset that layers
 * use.
 */
package com.obrilio.nagrand.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.core.Types;
import com.obrilio.nagrand.core.Types.Point;
import com.obrilio.nagrand.core.Value;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.data.PlanarGraph;
import com.obrilio.nagrand.easyapi.Map;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.navigate.NavigateMapOperate;
import com.obrilio.nagrand.tools.EventUtils;
import com.obrilio.nagrand.view.gestures.GestureOption;
import com.obrilio.nagrand.view.gestures.OnDoubleTapListener;
import com.obrilio.nagrand.view.gestures.OnLongPressListener;
import com.obrilio.nagrand.view.gestures.OnSingleTapListener;
import com.obrilio.nagrand.view.gestures.OnSkewListener;
import com.obrilio.nagrand.view.gestures.OnZoomListener;
import com.obrilio.nagrand.view.gestures.RotateGestureDetector;
import com.obrilio.nagrand.view.gestures.ShoveGestureDetector;
import com.obrilio.nagrand.view.layer.FeatureLayer;
import com.obrilio.nagrand.view.layer.Layer;
import com.obrilio.nagrand.view.overlay.NativeOverlayController;
import com.obrilio.nagrand.view.overlay.OverlayCell;
import com.obrilio.nagrand.view.overlay.OverlayController;
import com.obrilio.nagrand.view.util.CoordinateOffset;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MapView extends SurfaceView implements CPPObject,SurfaceHolder.Callback {

	/**
	 * Milliseconds added to an animation's duration before the overlay refresh is posted; move
	 * with time 300 refreshes after 400 ms.
	 */
	private final static int REFRESH_DELAY_TIME = 100;
	
	/**
	 * Holds the native view pointer; null until the first surfaceCreated. It is read from the main
	 * thread and from the InitQueue thread, whose queued runnables call getPtr.
	 */
	private volatile Ref ref;

	/**
	 * Passed to new_MapView. The name constructor sets it after the chained constructor returns,
	 * which is still before any surface exists.
	 */
	private String name = "default";

	/**
	 * Layers added through addLayer, kept without duplicates; drawPlanarGraph resets each one's
	 * Java pointer to NULLPTR.
	 */
	private List<Layer> layers;

	/**
	 * Created on the first getMap call.
	 */
	private Map map;

	/**
	 * Starts as a NativeOverlayController; refreshed after gestures, moves, rotations and plan
	 * changes.
	 */
	private OverlayController overlayController;

	/**
	 * 状态定义
	 */
	private int gestureState;

	/**
	 * 触屏手势
	 */
	private GestureDetector doubleTapDetector;

	/**
	 * 旋转识别
	 */
	private RotateGestureDetector rotateGestureDetector;

	/**
	 * Receives the pointer-down, up and, while gestureState is SKEW, move events.
	 */
	private ShoveGestureDetector shoveGestureDetector;

	/**
	 * Only the drag branch reads lastX and lastY. The pinch branch reads lastPinchDistance, the
	 * distance between the first two pointers at the previous event.
	 */
	private double lastX, lastY, lastPinchDistance;

	/**
	 * Gates every gesture branch; it must not be null, since touches and taps dereference it.
	 */
	private MapOptions mapOptions;

	/**
	 * The setters swap null for DEFAULT, so the callers of these listeners need no null checks.
	 */
	private OnSingleTapListener onSingleTapListener = OnSingleTapListener.DEFAULT;

	private OnDoubleTapListener onDoubleTapListener = OnDoubleTapListener.DEFAULT;

	private OnLongPressListener onLongPressListener = OnLongPressListener.DEFAULT;

	private OnZoomListener onZoomListener = OnZoomListener.DEFAULT;

	private OnSkewListener mOnSkewListener = OnSkewListener.DEFAULT;
	
	private OnChangePlanarGraph onChangePlanarGraph = OnChangePlanarGraph.DEFAULT;
	
	/**
	 * Passed to MapView_drawPlanarGraph and used as initRect's default; initRatio changes it for
	 * later calls only.
	 */
	private float ratio = 0.667f;

	/**
	 * Offset returned by the engine for the last drawn planar graph; null until the first draw.
	 */
	private CoordinateOffset offset;

	/**
	 * Rotation passed to MapView_drawPlanarGraph; set by initRotate. The rotate methods' own angle
	 * parameters shadow it.
	 */
	private double angle = 0;
	/**
	 * Angle in degrees of the line between the first two pointers at the previous rotate step;
	 * seeded on pointer down.
	 */
	private double lastFingerAngle;
	//last y of shove
	private double lastShoveY;
	
	public static enum LoadStatus {
		LOAD_BEGIN(0), LOAD_PROCESS(1), LOAD_EDN(2);
		int state;

		/**
		 * Maps an engine code to a constant; 1 gives LOAD_PROCESS, and any code not listed, such
		 * as 7, gives LOAD_EDN.
		 */
		public static LoadStatus getState(int state) {
			for (LoadStatus loadStatus : LoadStatus.values()) {
				if (loadStatus.state == state) {
					return loadStatus;
				}
			}
			return LOAD_EDN;
		}

		private LoadStatus(int state) {
			this.state = state;
		}
	}

	public static enum SwitchStatus {
		None(0), Stage2d(1), Stage3d(2);
		int state;

		/**
		 * Any code other than 0, 1 or 2 gives None.
		 */
		public static SwitchStatus getState(int state) {
			for (SwitchStatus switchStatus : SwitchStatus.values()) {
				if (switchStatus.state == state) {
					return switchStatus;
				}
			}
			return None;
		}

		private SwitchStatus(int state) {
			this.state = state;
		}
	}

	/**
	 * May stay null; the load callback checks for that and returns.
	 */
	private OnLoadStatusListener onLoadStatusListener;

	/**
	 * Built and registered with the engine once; later listener changes reuse it.
	 */
	private EventAlloc loadStatusEvent;

	private EventAlloc switchStatusEvent;

	/**
	 * Created on the first setOnDrawingLayer; later calls only swap onDrawingLayer.
	 */
	private OnDrawingLayerEvent onDrawingLayerEvent;

	private OnDrawingLayer onDrawingLayer = OnDrawingLayer.DEFAULT;

	private EventAlloc mapViewStatusEvent;

	/**
	 * May be null; the status callback then returns without calling anything.
	 */
	private OnMapViewStatusListener onMapViewStatusListener;

	private OnSwitchStatusListener onSwitchStatusListener;
	
	/**
	 * The graph drawn last. changePlanarGraph drops the previous one when a different graph
	 * replaces it, and destructor drops it too.
	 */
	private PlanarGraph planarGraph;

	/**
	 * Runs setters made before the native view exists; see InitQueue.
	 */
	private InitQueue initQueue;
	
	/**
	 * Bound to the main looper, so its runnables run on the UI thread.
	 */
	private Handler mainHandler;
	
	public static enum MapViewStatus {
		Uninitializd(0),
		Initialized(1),
		Drawing(2),
		Pausing(3),
		Shutdown(4),
		Error(5);
		
		int state;
		
		/**
		 * Unknown codes give Error; 2 gives Drawing.
		 */
		public static MapViewStatus getState(int state){
			for(MapViewStatus status : MapViewStatus.values()){
				if(status.state == state){
					return status;
				}
			}
			return Error;
			
		}
		
		private MapViewStatus(int state) {
			this.state = state;
		}
	}
	
	/**
	 * 图层渲染状态
	 */
	public static enum LayerDrawingStatus{
		DataPrepare(2),
		DataComplete(3);
		int state;
		/**
		 * Only 2 and 3 are listed; 3 gives DataComplete, and any other code, including 0, gives
		 * DataPrepare.
		 */
		public static LayerDrawingStatus getState(int state){
			for(LayerDrawingStatus status : LayerDrawingStatus.values()){
				if(status.state == state){
					return status;
				}
			}
			return DataPrepare;
			
		}
		
		private LayerDrawingStatus(int state) {
			this.state = state;
		}
	}
	
	
	/**
	 * The ids passed are those from getPlanarGraphId, 0 when a graph is null or has no Frame
	 * collection.
	 */
	public static interface OnChangePlanarGraph {
		static OnChangePlanarGraph DEFAULT = new OnChangePlanarGraph(){
			@Override
			public void onChangePlanarGraph(PlanarGraph oldPlanarGraph, PlanarGraph newPlanarGraph,long oldPlanarGraphId, long newPlanarGraphId) {
			}
		};
		
		public void onChangePlanarGraph(PlanarGraph oldPlanarGraph,PlanarGraph newPlanarGraph,long oldPlanarGraphId,long newPlanarGraphId);
	}
	
	
	/**
	 * Engine callback for layer drawing. It wraps the layer address in a new FeatureLayer and maps
	 * the status code before posting, so the listener runs on the UI thread, and it reads
	 * onDrawingLayer only when the runnable runs.
	 */
	class OnDrawingLayerEvent extends EventAlloc{
			
		@Override
		public String[] params() {
			// Argument types in the engine's order; call ignores the view pointer at index 0 and
			// reads indices 1 and 2.
			return new String[]{ 
					EventUtils.getJNIClazzName(Long.class), // MapView 指针
					EventUtils.getJNIClazzName(Long.class), // FeatureLayer 图层指针
					EventUtils.getJNIClazzName(Integer.class) //渲染状态
					};
		}

		@Override
		public void call(Object[] objects) {
			// Index 1 holds the layer address as a Long, index 2 the status code as an Integer.
			final Layer layer = new FeatureLayer((Long) objects[1],false);
			final LayerDrawingStatus status = LayerDrawingStatus.getState((Integer)objects[2]);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onDrawingLayer.OnDrawingLayer(MapView.this, layer, status);
					
				}
			});
			
		}
	} 
	
	/**
	 *  地图渲染状态回调
	 */
	@Deprecated
	public static interface OnDrawingLayer{
		static OnDrawingLayer DEFAULT = new OnDrawingLayer() {
			@Override
			public void OnDrawingLayer(MapView view, Layer layer, LayerDrawingStatus status) {
				
			}
		};
		/**
		 * @param view
		 * @param layer 
		 * @param status 当前图层状态,如果是({@link LayerDrawingStatus#DataComplete})</br>
		 * 那么 layer 的所有要素已经完成渲染了,业务层可以对layer做一些特殊处理
		 */
		public void OnDrawingLayer(MapView view, Layer layer, LayerDrawingStatus status);
	}
	
	/**
	 * 加载状态监听
	 */
	public static interface OnLoadStatusListener {
		public void onLoadStatus(MapView view, int load, LoadStatus status);
	}

	/**
	 * 地图状态监听
	 */
	public static interface OnMapViewStatusListener {
		public void onMapViewStatus(MapView view, MapViewStatus oldStatus, MapViewStatus newStatus);
	}
	
	/**
	 * 二三维切换完成回调
	 */
	public static interface OnSwitchStatusListener {
		public void onSwitchStatus(MapView view, SwitchStatus oldStatus, SwitchStatus newStatus);
	}

	/**
	 * The chained constructor does the full setup, including starting the queue thread, before the
	 * name is stored.
	 */
	public MapView(String name,Context context) {
		this(context,null);
		this.name = name;
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Order matters here: the detectors exist before setMapOptions configures doubleTapDetector,
	 * and the queue thread has its handler before any setter could post to it.
	 */
	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mainHandler = new Handler(Looper.getMainLooper());

		rotateGestureDetector = new RotateGestureDetector(getContext().getApplicationContext(),
								new RotateGestureDetector.SimpleOnRotateGestureListener() {
			
			// Replaced with the screen centre at each rotate begin.
			Point center = new Types.Point();

			@Override
			public boolean onRotate(RotateGestureDetector detector) {
				// The rotate step is the change in finger angle since the last event, scaled by
				// 4/π and negated. From 30° to 35° gives delta 5 and rotate by about -6.37; from
				// -35° to -40° gives delta -5 and rotate by about +6.37.
				double fingerAngle = rotationMiddle(detector.getEvent());
				double angleDelta;
				
				// fingerAngle 可以看做是一个圆，正角度是从 0-180 度  负角度是 180 - 0 度 
				// 也就是说 正180 是转了一圈，到达 负 0 度
				// 区域只有压线区域不好处理
				// 比如 上一个旋转门 是 +179， 当前是 -179  实际上正确值应该是+181  但是我们获取到是-179
				// 但是一般不存在上次+179 当前是 -179
				// 总之取路径最短解决
				if (fingerAngle > 0) {
					angleDelta = fingerAngle - Math.abs(lastFingerAngle);
				} else {
					angleDelta = fingerAngle + Math.abs(lastFingerAngle);
				}

				lastFingerAngle = fingerAngle;

				rotate(center,-(angleDelta / Math.PI * 4));
				
				return false;
			}


			@Override
			public boolean onRotateBegin(RotateGestureDetector detector) {
				// Uses the display size, not the view size; a 1080 by 1920 screen gives the centre
				// (540, 960).
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				center = new Point(screenWidth / 2, screenHeight / 2);
				return super.onRotateBegin(detector);
			}

		});

		shoveGestureDetector = new ShoveGestureDetector(getContext().getApplicationContext(), 
				new ShoveGestureDetector.SimpleOnShoveGestureListener(){
					// 上正，下负
					@Override
					public boolean onShove(ShoveGestureDetector detector) {
						int fingerY = (int) detector.getEvent().getY(0);
						// Example: y moving from 300 to 340 gives deltaY 40, so skew(10). onSkew then
						// reports the skew read after the change.
						double deltaY = fingerY - lastShoveY;
						lastShoveY = fingerY;
						//移动的像素数除以4作为收起的角度
						//界面刷新后移动的距离越大，地图收缩的速度就越快
						MapView.this.skew(deltaY / 4);
						if (mOnSkewListener != null) {
							mOnSkewListener.onSkew(MapView.this, getSkew());
						}
						return super.onShove(detector);
					}
					
					@Override
					public boolean onShoveBegin(ShoveGestureDetector detector) {
						// Once SKEW is set, later move events go to the shove detector instead of
						// the pinch path.
						gestureState = GestureOption.SKEW;
						if (mOnSkewListener != null) {
							mOnSkewListener.onSkewBegin(MapView.this, getSkew());
						}
						return super.onShoveBegin(detector);
					}
					
					@Override
					public void onShoveEnd(ShoveGestureDetector detector) {
						if (mOnSkewListener != null) {
							mOnSkewListener.onSkewEnd(MapView.this, getSkew());
						}
						super.onShoveEnd(detector);
					}
				});
		
		doubleTapDetector = new GestureDetector(getContext(), 
								new GestureDetector.SimpleOnGestureListener() {

			public boolean onSingleTapConfirmed(MotionEvent event) {
				// Fires only if no drag, pinch or double tap changed gestureState since the down. A tap
				// that moved more than 20 px is not reported.
				if (gestureState == GestureOption.CLICK && mapOptions.isSigleTapEnabled()) {
					onSingleTapListener.onSingleTap(MapView.this, event.getX(),
							event.getY());
					gestureState = GestureOption.NO_OPTIONS;
				}
				return false;
			}

			public boolean onDoubleTap(MotionEvent event) {
				// During a double tap this runs inside the ACTION_DOWN branch, which sets CLICK
				// right after. The following up reaches onDoubleTapEvent, which sets NO_OPTIONS,
				// so onTouchEvent then does the refresh and collision pass.
				gestureState = GestureOption.DOUBLE_CLICK;
				if (mapOptions.isDoubleTapEnabled()) {
					// zoomIn doubles the zoom only when the listener returns true.
					if (onDoubleTapListener.onDoubleTap(MapView.this, event.getX(), event.getY())) {
						zoomIn();
					}
				}
				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent event) {
				gestureState = GestureOption.NO_OPTIONS;
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// Moves are never passed to this detector, so its long-press timer is stopped only
				// by the ups this view hands it; a drag, pinch, shove or rotation still in
				// progress is filtered here instead.
				if (gestureState == GestureOption.ZOOM || gestureState == GestureOption.SKEW || gestureState == GestureOption.ROTATE || gestureState == GestureOption.MOVE) {
					return;
				}
				gestureState = GestureOption.LONG_PRESS;
				onLongPressListener.onLongPress(MapView.this, e.getX(),
						e.getY());
			}
		});
		
		// The constructor holds lock while starting the thread, so the thread cannot create its
		// handler until wait releases the lock. The thread then notifies and waits itself, which
		// frees the lock for this wait to return, leaving handle non-null afterwards.
		synchronized (lock) {
			try {
				initQueue = new InitQueue();
				initQueue.start();
				if (initQueue.handle == null) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		SurfaceHolder holder = getHolder();

		// The surface callbacks create, reattach and detach the native view.
		holder.addCallback(this);

		layers = new ArrayList<Layer>();

		// Must follow the detector setup, since setMapOptions configures doubleTapDetector.
		setMapOptions(new MapOptions());

		overlayController = new NativeOverlayController(this);
	}

	public void setOverlayController(OverlayController overlayController) {
		// Null falls back to a new NativeOverlayController bound to this view.
		this.overlayController = overlayController == null ? new NativeOverlayController(
				this) : overlayController;
	}

	public OverlayController getOverlayController() {
		return overlayController;
	}

	public void setOverlayContainer(ViewGroup group) {
		// Only the controller current at this call gets the group; one set later is not
		// initialised with it.
		overlayController.init(group);
	}

	public int addOverlay(OverlayCell overlay) {
		return overlayController.add(overlay);
	}

	public int removeOverlay(OverlayCell overlay) {
		return overlayController.remove(overlay);
	}

	public int removeAllOverlay() {
		return overlayController.removeAll();
	}

	public Point converToScreenCoordinate(double x, double y) {
		// Returns null before the native view exists instead of queueing.
		if (checkInitializing()) {
			return null;
		}
		return MapView_converToScreenCoordinate(getPtr().getPtrAddress(), x, y);
	}

	public Point converToWorldCoordinate(double x, double y) {
		if (checkInitializing()) {
			return null;
		}
		return MapView_converToWorldCoordinate(getPtr().getPtrAddress(), x, y);
	}

	public Map getMap() {
		// Created lazily on first use, with no locking.
		if (map == null) {
			map = new Map(getContext(), this);
		}
		return map;
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// A later surface, after surfaceDestroyed, reuses the existing native view: it gets the
		// new surface and rendering restarts.
		if (ref != null && ref.getPtr().getPtrAddress() != 0) {
			MapView_setSurface(getPtr().getPtrAddress(),
					surfaceHolder.getSurface());
			MapView_start(getPtr().getPtrAddress());
		} else {
			// The first surface creates the native view. ref is set before the queue thread is
			// released, so the queued runnables find the pointer.
			long address = new_MapView(name,surfaceHolder.getSurface(),getContext().getAssets());
			ref = new Ref(address, true, this);
			synchronized (lock) {
				lock.notifyAll();
				// Queued behind every pending setter, so the thread's looper runs them all before
				// quitting.
				initQueue.handle.post(new Runnable() {
					@Override
					public void run() {
						initQueue.looper.quit();
					}
				});
			}
			// The queued calls run before this returns, so none of them races with a call that
			// this thread makes next.
			try {
				initQueue.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The loading listener is called here directly, once; loadingEvent only records that
			// this has happened.
			if (loadingEvent == null) {
				loadingEvent = new LoadingEvent();
				onMapViewLoadingListener.onMapViewLoadingEvnent(this);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The engine fits plans and converts coordinates against the surface size.
		if (!checkInitializing()) {
			MapView_surfaceChanged(getPtr().getPtrAddress(), width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// The native view and ref survive, so the next surfaceCreated takes the reattach branch.
		MapView_stop(getPtr().getPtrAddress());
		MapView_destorySurface(getPtr().getPtrAddress());
	}
	

	
	/**
	 * MapView 开始加载
	 */
	public static interface OnMapViewLoadingListener{
		public void onMapViewLoadingEvnent(MapView view);
		
		static OnMapViewLoadingListener DEFAULT = new OnMapViewLoadingListener() {
			@Override
			public void onMapViewLoadingEvnent(MapView view) {
				
			}
		};
		
	}
	
	/**
	 * MapView 开始资源加载事件响应
	 */
	class LoadingEvent extends EventAlloc{

		@Override
		public void call() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onMapViewLoadingListener.onMapViewLoadingEvnent(MapView.this);
				}
			});
		}
	}
	
	private LoadingEvent loadingEvent;

	private OnMapViewLoadingListener onMapViewLoadingListener = OnMapViewLoadingListener.DEFAULT;
	
	public void setOnMapViewLoadingEvent(OnMapViewLoadingListener l){
		// Null falls back to DEFAULT. Set it before the first surfaceCreated for it to be called
		// there.
		onMapViewLoadingListener = l == null ? OnMapViewLoadingListener.DEFAULT : l ;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches before the native view exists are consumed and ignored; every path returns true.
		if (checkInitializing()) {
			return true;
		}
		// The mask drops the pointer index, so a second finger's POINTER_DOWN matches the same
		// case as any other pointer's.
		int evtcode = event.getAction() & MotionEvent.ACTION_MASK;
		double ex = event.getX();
		double ey = event.getY();

		// gestureState is CLICK after a single-finger down, MOVE once that finger has dragged, ZOOM
		// while a second pointer is down, SKEW during a shove, DOUBLE_CLICK after a double tap,
		// LONG_PRESS after a long press and NO_OPTIONS when idle. Each MOVE is routed by it.
		switch (evtcode) {
		case MotionEvent.ACTION_DOWN:
			lastX = ex;
			lastY = ey;
			if (event.getPointerCount() == 1) {
				// Only downs and ups reach this detector; moves do not.
				doubleTapDetector.onTouchEvent(event);
				gestureState = GestureOption.CLICK;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (gestureState) {
			case GestureOption.MOVE:
				if (!mapOptions.isMoveEnabled()) {
					break;
				}
				// Pixels since the previous move event. A finger going from x 100 to 112 moves the
				// map by 12 with no animation, and each step posts a refresh.
				double dx = ex - lastX;
				double dy = ey - lastY;
				move(dx, dy);
				getOverlayController().refresh();
				lastX = ex;
				lastY = ey;
				break;
			case GestureOption.ZOOM:
				// The pinch needs two pointers; getX(1) would fail with only one.
				if (event.getPointerCount() == 1) {
					break;
				}

				if (mapOptions.isRotateEnabled()) {
					rotateGestureDetector.onTouchEvent(event);
				}

				if (mapOptions.isZoomEnabled()) {
					float x = event.getX(1) - event.getX(0);
					float y = event.getY(1) - event.getY(0);
					float r = (float) Math.sqrt(x*x+y*y);
					// Zoom is incremental: lastPinchDistance is the finger distance at the previous event, so
					// each move scales by new distance over old. Going from 100 px to 120 px gives
					// zoom(1.2), then 120 to 108 gives zoom(0.9). onZoom gets true while the
					// fingers spread.
					zoom(r/lastPinchDistance);
					onZoomListener.onZoom(this, r/lastPinchDistance > 1);
					lastX = x;
					lastY = y;
					lastPinchDistance = r;
				}

				// With both rotate and zoom off, no refresh is done.
				if (!mapOptions.isRotateEnabled() && !mapOptions.isZoomEnabled()) {
					break;
				}

				overlayController.refresh();
				break;
			case GestureOption.CLICK:
				// The test uses the sum of both axes: 15 px in x and 8 px in y gives 23, which
				// starts a drag. lastX and lastY still hold the down point, so the first drag step
				// moves the map by the whole distance.
				if (Math.abs(ex - lastX) + Math.abs(ey - lastY) > 20) {
					gestureState = GestureOption.MOVE;
				}
				break;
			case GestureOption.SKEW:
				if (!mapOptions.isSkewEnabled()) {
					break;
				}
				shoveGestureDetector.onTouchEvent(event);
				getOverlayController().refresh();
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
		// Every detector receives the up so each can end its gesture. POINTER_UP also lands here,
		// so lifting one finger of a pinch resets gestureState to NO_OPTIONS, and moves then do nothing until a
		// pointer goes down again.
		case MotionEvent.ACTION_POINTER_UP:
			doubleTapDetector.onTouchEvent(event);
			rotateGestureDetector.onTouchEvent(event);
			shoveGestureDetector.onTouchEvent(event);
			
			// A plain tap leaves gestureState at CLICK so the delayed onSingleTapConfirmed can still match
			// it. Returning here also skips the overlay refresh and collision pass.
			if (gestureState == GestureOption.CLICK) {
				return true;
			}
			if (gestureState == GestureOption.ZOOM) {
				if (mapOptions.isZoomEnabled()) {
					// The listener gets the up point of the pinch.
					onZoomListener.postZoom(this, event.getX(), event.getY());
				}
			}
			overlayController.refresh();
			// After every gesture except a plain tap, overlays refresh and collisions are
			// rechecked.
			doCollisionDetection();
			gestureState = GestureOption.NO_OPTIONS;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 多点触屏
			// A further finger also lands here and reseeds the pinch from pointers 0 and 1.
			gestureState = GestureOption.ZOOM;

			// 得到多个触点的相隔距离
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);

			float r = (float) Math.sqrt(x * x + y * y);
			lastPinchDistance = r;
			lastX = (event.getX(1) + event.getX(0)) / 2;
			lastY = (event.getY(1) + event.getY(0)) / 2;
			
			lastFingerAngle = rotationMiddle(event);
			if(mapOptions.isZoomEnabled()){
				// preZoom gets the finger offset components, not a screen point.
				onZoomListener.preZoom(this, x, y);
			}
			
			
			// lastShoveY starts at the first pointer's y, and onShove measures from it, so each shove
			// step skews by the y movement since the previous step.
			lastShoveY = ey;
			shoveGestureDetector.onTouchEvent(event);
			// Both detectors see the down so either can begin from it.
			rotateGestureDetector.onTouchEvent(event);
			break;
		}
		return true;
	}

	public void setOnSingleTapListener(OnSingleTapListener l) {
		// Each of these setters swaps null for the listener's DEFAULT.
		onSingleTapListener = l == null ? OnSingleTapListener.DEFAULT : l;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener l) {
		onDoubleTapListener = l == null ? OnDoubleTapListener.DEFAULT : l;
	}

	public void setOnLongPressListener(OnLongPressListener l) {
		onLongPressListener = l == null ? OnLongPressListener.DEFAULT : l;
	}

	public void setOnZoomListener(OnZoomListener l) {
		onZoomListener = l == null ? OnZoomListener.DEFAULT : l;
	}

	public void setOnSkewListener(OnSkewListener onSkewListener) {
		mOnSkewListener = onSkewListener == null ? OnSkewListener.DEFAULT : onSkewListener; 
	}

	
	public void setOnChangePlanarGraph(OnChangePlanarGraph l){
		onChangePlanarGraph = l == null ? OnChangePlanarGraph.DEFAULT : l ;
	}

	/**
	 * 
	 * @param l
	 * @see OnDrawingLayer
	 */
	@Deprecated
	public void setOnDrawingLayer(OnDrawingLayer l){
		// The engine registration happens once, queued if the native view is not yet there.
		onDrawingLayer = l == null ? OnDrawingLayer.DEFAULT : l ;
		if(onDrawingLayerEvent == null){ 
			onDrawingLayerEvent = new OnDrawingLayerEvent();
			if (checkInitializing()) {
				initQueue.handle.post(new Runnable() {
					@Override
					public void run() {
						nDrawingLayer(getPtr().getPtrAddress(), onDrawingLayerEvent);
					}
				});
			} else {
				nDrawingLayer(getPtr().getPtrAddress(), onDrawingLayerEvent);
			}
		}
	}

	/**
	 * 选择要素
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public Feature selectFeature(float x, float y) {
		if (checkInitializing()) {
			return null;
		}
		// An address of 0 means no feature at that point.
		long addr = nSearchByPoint(getPtr().getPtrAddress(), x, y);
		if (addr == 0) {
			return null;
		}
		return new Feature(addr, false);
	}

	public List<Feature> selectFeatures(float x, float y) {
		if (checkInitializing()) {
			return null;
		}

		long[] addrArray = nSearchsByPoint(getPtr().getPtrAddress(), x, y);
		// No hits give null, not an empty list.
		if(addrArray == null || addrArray.length == 0){
			return null;
		}
		List<Feature> features = new ArrayList<Feature>();
		for (long addr : addrArray) {
			features.add(new Feature(addr, false));
		}
		return features;
		
	}

	/**
	 * 根据id 获取Feature
	 */
	public Feature selectFeature(long id) {
		if (checkInitializing()) {
			return null;
		}
		// An address of 0 means no feature has that id.
		long addr = nSearchById(getPtr().getPtrAddress(), id);
		if (addr == 0) {
			return null;
		}
		return new Feature(addr, false);
	}

	/**
	 * 根据key val 获取Feature
	 */
	public List<Feature> searchFeature(String layername, String key, Value val) {
		if (checkInitializing()) {
			return null;
		}
		long[] addrArray = nSearchFeatureByKey(getPtr().getPtrAddress(),
				layername, key, Value.getPtrAddress(val));
		// No matches give null, not an empty list.
		if(addrArray == null || addrArray.length == 0){
			return null;
		}
		List<Feature> features = new ArrayList<Feature>();
		for (long addr : addrArray) {
			features.add(new Feature(addr, false));
		}
		return features;
	}

	/**
	 * 定位地图到要素
	 * 
	 * @param feature
	 * @param withAnimation
	 * @param duration
	 *            动画时间
	 */
	public void moveToFeature(final Feature feature,
			final boolean withAnimation, final int duration) {
		// Before the native view exists the call is queued, and it later runs on the queue thread;
		// after that it runs on the caller's thread.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nMoveToFeature(getPtr().getPtrAddress(),
							Feature.getPtrAddress(feature), withAnimation,
							duration);
				}
			});
		} else {
			nMoveToFeature(getPtr().getPtrAddress(),
					Feature.getPtrAddress(feature), withAnimation, duration);
		}
	}

	/**
	 * 定位地图到要素
	 * 
	 * @param feature
	 */
	public void moveToFeature(Feature feature) {
		// Not animated; the 200 ms duration is passed to the engine anyway.
		moveToFeature(feature, false, 200);
	}

	/**
	 * 定位地图到某一个矩形区域
	 * 
	 * @param upperLeftCornerX
	 * @param upperLeftCornerY
	 * @param lowerRightCornerX
	 * @param lowerRightCornerY
	 * @param withAnimation
	 * @param duration
	 *            动画时间
	 */
	public void moveToRect(final double upperLeftCornerX,
			final double upperLeftCornerY, final double lowerRightCornerX,
			final double lowerRightCornerY, final boolean withAnimation,
			final int duration) {
		// Only the immediate branch schedules follow-ups: a refresh at duration + 100 ms, 300 ms
		// for 200, and a collision pass after 50 ms.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nMoveToRect(getPtr().getPtrAddress(), upperLeftCornerX, upperLeftCornerY,lowerRightCornerX, lowerRightCornerY, withAnimation,duration);
				}
			});
		} else {
			nMoveToRect(getPtr().getPtrAddress(), upperLeftCornerX, upperLeftCornerY,lowerRightCornerX, lowerRightCornerY, withAnimation,duration);
			doRefresh(duration + REFRESH_DELAY_TIME);
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					doCollisionDetection();
				}
			}, 50);
		}
	}

	/**
	 * 定位地图到某一个矩形区域
	 * 
	 * @param upperLeftCornerX
	 * @param upperLeftCornerY
	 * @param lowerRightCornerX
	 * @param lowerRightCornerY
	 */
	public void moveToRect(double upperLeftCornerX, double upperLeftCornerY,
			double lowerRightCornerX, double lowerRightCornerY) {
		// Not animated, with a 200 ms duration.
		moveToRect(upperLeftCornerX, upperLeftCornerY, lowerRightCornerX,
				lowerRightCornerY, false, 200);
	}

	/**
	 * 移动地图到某点
	 * 
	 * @param coordinate
	 * @param withAnimation
	 * @param duration
	 */
	public void moveToPoint(final Coordinate coordinate,
			final boolean withAnimation, final int duration) {
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					// The coordinate's z goes to the engine along with x and y.
					nMoveToPoint(getPtr().getPtrAddress(), coordinate.getX(),coordinate.getY(), coordinate.getZ(), withAnimation,
							duration);
				}
			});
		} else {
			nMoveToPoint(getPtr().getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ(), withAnimation,
					duration);
		}
	}

	/**
	 * 移动到点
	 * 
	 * @param coordinate
	 */
	public void moveToPoint(Coordinate coordinate) {
		moveToPoint(coordinate, false, 200);
	}

	/**
	 * 绘制规划图
	 * 
	 * @param planarGraph
	 *            规划图
	 */
	public void drawPlanarGraph(final PlanarGraph planarGraph) {
		// Each tracked layer's Java pointer is reset before the native draw, and those layers stay
		// in the list. The offset is replaced and the listener told, on the queue thread when
		// queued.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					for (Layer layer : layers) {
						layer.getPtr().reset(Ptr.NULLPTR);
					}

					long offset_ptrAddress = MapView_drawPlanarGraph(
							getPtr().getPtrAddress(), planarGraph.getPtr()
									.getPtrAddress(), ratio, angle);

					MapView.this.offset = new CoordinateOffset(
							offset_ptrAddress, false);

					changePlanarGraph(planarGraph);
				}
			});
		} else {
			for (Layer layer : layers) {
				layer.getPtr().reset(Ptr.NULLPTR);
			}

			long offset_ptrAddress = MapView_drawPlanarGraph(
					getPtr().getPtrAddress(), planarGraph.getPtr()
							.getPtrAddress(), ratio, angle);

			this.offset = new CoordinateOffset(offset_ptrAddress, false);

			changePlanarGraph(planarGraph);
		}
	}
	
	/**
	 * The listener gets both old and new graph and their floor ids. The old graph is dropped only
	 * after the callback and the overlay refresh, and not when the same graph is drawn again.
	 */
	protected void changePlanarGraph(PlanarGraph planarGraph){
		// The new id is read before the field changes; the old id comes from the still-held graph,
		// 0 when none.
		long floorId = this.getPlanarGraphId(planarGraph);
		onChangePlanarGraph.onChangePlanarGraph(this.planarGraph, planarGraph,getPlanarGraphId(this.planarGraph),floorId);
		// The floor id is set before the refresh, so the refresh runs with the new floor.
		getOverlayController().setFloorId(floorId);
		getOverlayController().refresh();
		if(this.planarGraph != null && this.planarGraph != planarGraph){
			this.planarGraph.drop();
			this.planarGraph = null;
		}
		this.planarGraph = planarGraph;
	}

	/**
	 * 根据规划图获取楼层Id
	 * @param planarGraph
	 * @return 楼层Id ， 如果没有Frame 图层，返回0
	 */
	private long getPlanarGraphId(PlanarGraph planarGraph){
		// A null graph or one with a 0 address gives 0 without reading layers.
		if(planarGraph == null || PlanarGraph.getPtrAddress(planarGraph) == 0){
			return 0;
		}
		
		int layerCount = planarGraph.getLayerCount();
		// The first collection named Frame wins; for collections [Room, Frame] its first feature's
		// planar_graph value is returned.
		for(int i = 0; i < layerCount;i++){
			FeatureCollection features = planarGraph.getFeatures(i);
			if("Frame".equals(features.getName())){
				return Feature.planar_graph.get(features.getFirstFeature());
			}
		}
		
		return 0;
	}
	
	/**
	 * 设置图层偏移量
	 * 
	 * @param featureLayer
	 */
	public void setLayerOffset(final FeatureLayer featureLayer) {
		// A null layer is ignored.
		if (featureLayer == null) {
			return;
		}
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					// When queued, the offset is read at run time and a missing one is skipped;
					// the immediate branch passes the offset even when it is null.
					if (MapView.this.offset == null) {
						return;
					}
					featureLayer.setCoordinateOffset(MapView.this.offset);
				}
			});
		} else {
			featureLayer.setCoordinateOffset(this.offset);
		}
	}

	public void initRect(double left, double top, double right, double bottom) {
		// Uses the ratio field as it stands at this call.
		initRect(left, top, right, bottom, ratio);
	}

	public void initRatio(float r){
		// These two only affect later drawPlanarGraph and initRect calls.
		ratio = r;
	}
	
	public void initRotate(double a){
		angle = a;
	}
	
	/**
	 * 初始化要显示的屏幕的矩形区域
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param ratio
	 */
	public void initRect(final double left, final double top, final double right,
			final double bottom, final float ratio) {
		// The ratio parameter shadows the field; the queued runnable keeps the value passed here.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nInitRect(getPtr().getPtrAddress(), left, top, right,
							bottom, ratio);
				}
			});
		} else {
			nInitRect(getPtr().getPtrAddress(), left, top, right, bottom, ratio);
		}
	}

	
	/**
	 * 添加图层 to 地图中
	 * 
	 * @param layer
	 */
	public void addLayer(final Layer layer) {
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					// The list skips duplicates, but the engine add and the ownership transfer
					// still run each time.
					if (!layers.contains(layer)) {
						layers.add(layer);
					}
					MapView_addLayer(getPtr().getPtrAddress(), layer.getPtr()
							.getPtrAddress());
					// Ownership moves only after the engine has received the layer.
					layer.getPtr().transferOwner();
				}
			});
		} else {
			if (!layers.contains(layer)) {
				layers.add(layer);
			}
			MapView_addLayer(getPtr().getPtrAddress(), layer.getPtr()
					.getPtrAddress());
			layer.getPtr().transferOwner();
		}
	}

	public void getLayer(final String layerName, final Async<Layer> async){
		// A null or empty name, or a null callback, returns without calling the engine.
		if(null == layerName ||layerName.length() == 0 || null == async){
			return;
		}
		
		final EventAlloc eventAlloc = new EventAlloc() {
			@Override
			public String[] params() {
				return new String[]{
						EventUtils.getJNIClazzName(Long.class)
				};
			}
			
			@Override
			public void call(Object[] objects) {
				if(null == objects || objects.length == 0){
					return;
				}
				Long address = (Long)objects[0];
				
				// Address 0 reaches the callback as null.
				async.async(address != 0 ? new FeatureLayer(address, false) : null);
			}
		};
		
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nGetLayer(getPtr().getPtrAddress(), layerName, eventAlloc);
				}
			});
		} else {
			nGetLayer(getPtr().getPtrAddress(), layerName, eventAlloc);
		}
		
	}
	
	
	/**
	 * 设置图层属性样式
	 * @param layerName  图层名
	 * @param key 属性值为key的要素会被设置 
	 * @param val  
	 * @param isVisible 是否可见 
	 */
	public void visibleLayerFeature(final String layerName, final String key, final Value val, final boolean isVisible){
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nVisibleLayerFeature(getPtr().getPtrAddress(), layerName, key, Value.getPtrAddress(val), isVisible);
				
				}
			});
		}else {
			nVisibleLayerFeature(getPtr().getPtrAddress(), layerName, key, Value.getPtrAddress(val), isVisible);
		}
	}
	
	/**
	 * 设置图层样式
	 * @param layerName
	 * @param  isVisible
	 */
	public void visibleLayerAllFeature(final String layerName, final boolean isVisible) {
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nVisibleLayerAllFeature(getPtr().getPtrAddress(), layerName, isVisible);
				}
			});
		} else {
			nVisibleLayerAllFeature(getPtr().getPtrAddress(), layerName, isVisible);
		}
		
	}	
	/**
	 * 改变图层要素颜色
	 * @param String layerName  图层名
	 * @param long id
	 * @param int color 
	 */
	public void setRenderableColor(final String layerName,final long id,final int color) {
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetRenderableColor(getPtr().getPtrAddress(), layerName,id,color);
				}
			});
		} else {
			nSetRenderableColor(getPtr().getPtrAddress(), layerName,id,color);
		}
		
	}	
	/**
	 * 设置图层的多个要素的颜色值
	 * @param layerName
	 * @param ids
	 * @param color
	 */
	public void setRenderableColor(final String layerName,final long[] ids,final int color) {
		// Null ids or an empty layer name return without calling the engine.
		if(ids == null || TextUtils.isEmpty(layerName)){
			return;
		}
		
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetRenderableColors(getPtr().getPtrAddress(), layerName, ids, color);
				}
			});
		} else {
			nSetRenderableColors(getPtr().getPtrAddress(), layerName, ids, color);
		}
		
	}	
	
	/**
	 * 恢复图层某要素的样式（即把图层某要素原有的样式恢复）
	 * @param layerName 
	 * @param id
	 */
	public void resetOriginStyle(final String layerName,final long id) {
		// An empty or null layer name returns without calling the engine.
		if(layerName == null || layerName.length() == 0){
			return;
		}
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nResetOriginStyle(getPtr().getPtrAddress(), layerName,id);
				}
			});
		} else {
			nResetOriginStyle(getPtr().getPtrAddress(), layerName,id);
		}
		
	}	
	
	/**
	 * 恢复图层所有满足条件的要素的样式（即把图层所有要素原有的样式恢复）
	 * @param layerName 
	 * @param key 
	 * @param val 
	 */
	public void resetOriginStyle(final String layerName,final String key,final Value val) {
		// Name, key and value must all be present; otherwise nothing happens.
		if(layerName == null || layerName.length() == 0
				|| key == null || key.length() == 0
				|| val == null){
			return;
		}
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nResetOriginStylebyValue(getPtr().getPtrAddress(), layerName,key,Value.getPtrAddress(val));
				}
			});
		} else {
			nResetOriginStylebyValue(getPtr().getPtrAddress(), layerName,key,Value.getPtrAddress(val));
		}
	}	
	/**
	 *  改变图层某要素样式
	 * @param layerName 
	 * @param id
	 * @param styleId
	 */
	public void updateRenderableStyle(final String layerName,final long id,final long styleId) {
		// An empty or null layer name returns without calling the engine.
		if(layerName == null || layerName.length() == 0){
			return;
			
		}
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nUpdateRenderable(getPtr().getPtrAddress(), layerName,id,styleId);
				}
			});
		} else {
			nUpdateRenderable(getPtr().getPtrAddress(), layerName,id,styleId);
		}
		
	}	

	/**
	 *  改变图层的所有满足条件的要素样式
	 * @param layerName 
	 * @param key
	 * @param val
	 * @param styleId
	 */
	public void updateRenderableStyle(final String layerName,final String key,final Value val,final long styleId) {
		// Name, key and value must all be present; otherwise nothing happens.
		if(layerName == null || layerName.length() == 0
				|| key == null || key.length() == 0
				|| val == null){
			return;
		}
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nUpdateRenderableStylebyValue(getPtr().getPtrAddress(), layerName,key,Value.getPtrAddress(val),styleId);
				}
			});
		} else {
			nUpdateRenderableStylebyValue(getPtr().getPtrAddress(), layerName,key,Value.getPtrAddress(val),styleId);
		}
	}	
	
	/**
	 * 从地图删除图层
	 * 
	 * @param layer
	 */
	public void removeLayer(final Layer layer) {
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					// The list entry is removed before the engine removal; the layer's pointer is
					// left as it is.
					if (layers.contains(layer)) {
						layers.remove(layer);
					}
					MapView_removeLayer(getPtr().getPtrAddress(), layer.getPtr()
							.getPtrAddress());
				}
			});
		} else {
			if (layers.contains(layer)) {
				layers.remove(layer);
			}
			MapView_removeLayer(getPtr().getPtrAddress(), layer.getPtr()
					.getPtrAddress());
		}
	}

	/**
	 * 开启渲染
	 */
	public void start() {
		// Both branches refresh overlays 2 s after starting, through this view's own postDelayed.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					MapView_start(getPtr().getPtrAddress());
					postDelayed(new Runnable() {
						@Override
						public void run() {
							overlayController.refresh();
						}
					}, 2000);
				}
			});
		} else {
			MapView_start(getPtr().getPtrAddress());
			postDelayed(new Runnable() {
				@Override
				public void run() {
					overlayController.refresh();
				}
			}, 2000);
		}
	}

	/**
	 * 停止渲染，释放图形资源
	 */
	public void stop() {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					MapView_stop(getPtr().getPtrAddress());
				}
			});
		} else {
			MapView_stop(getPtr().getPtrAddress());
		}
	}

	/**
	 * 恢复渲染（随 Activity.onResume 调用）
	 */
	public void onResume() {
		// Ignored, not queued, before the native view exists.
		if (checkInitializing()) {
			return;
		}
		nOnResume(getPtr().getPtrAddress());
	}

	/**
	 * 暂停渲染（随 Activity.onPause 调用）
	 */
	public void onPause() {
		// Ignored, not queued, before the native view exists.
		if (checkInitializing()) {
			return;
		}
		nOnPause(getPtr().getPtrAddress());
	}

	/**
	 * 异步绘制规划图：在后台线程读入平面图文件（同 PlanarGraph.createPlanarGraph 的路径规则），
	 * 再在主线程绘制（同 drawPlanarGraph）。读不出平面图时不绘制。
	 * 
	 * @param path
	 *            平面图文件路径
	 */
	public void asyncDrawPlanarGraph(final String path) {
		// The file is read on the loader thread; drawing is posted to the main thread, so graphs
		// are drawn in the order their reads finish.
		PLANAR_GRAPH_LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final PlanarGraph graph = PlanarGraph.createPlanarGraph(getContext(), path);
				if (graph == null || PlanarGraph.getPtrAddress(graph) == 0) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						drawPlanarGraph(graph);
					}
				});
			}
		});
	}

	/**
	 * 碰撞检测时不显示该 id 的公共设施（如已被高亮图层显示的设施）
	 * 
	 * @param id
	 *            设施 id
	 */
	public void addFacilityCollisionDetectionFilter(final long id) {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nAddFacilityCollisionDetectionFilter(getPtr().getPtrAddress(), id);
				}
			});
		} else {
			nAddFacilityCollisionDetectionFilter(getPtr().getPtrAddress(), id);
		}
	}

	/**
	 * 清除碰撞检测的设施过滤
	 */
	public void clearFacilityCollisionDetectionFilter() {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nClearFacilityCollisionDetectionFilter(getPtr().getPtrAddress());
				}
			});
		} else {
			nClearFacilityCollisionDetectionFilter(getPtr().getPtrAddress());
		}
	}

	/**
	 * 立即执行碰撞检测
	 */
	public void doCollisionDetection() {
		// Ignored before the native view exists.
		if (checkInitializing()) {
			return;
		}
		nDoCollisionDetection(getPtr().getPtrAddress());
	}

	/**
	 * 放大地图
	 */
	public void zoomIn() {
		if (checkInitializing()) {
			return;
		}
		// Doubles the zoom, then refreshes with a collision pass 100 ms later; zoomOut halves it
		// the same way.
		zoom(2);
		doRefresh(REFRESH_DELAY_TIME,true);
	}

	/**
	 * 缩小地图
	 */
	public void zoomOut() {
		if (checkInitializing()) {
			return;
		}
		zoom(0.5);
		doRefresh(REFRESH_DELAY_TIME,true);
	}

	/**
	 * @see MapView#move(double, double, boolean, int)
	 */
	public void move(double dx, double dy) {
		// No animation; the refresh follows 100 ms later.
		move(dx, dy, false, 0);
	}

	/**
	 * 移动地图
	 * 
	 * @param dx
	 * @param dy
	 * @param needAnima
	 *            是否需要动画
	 * @param time
	 *            动画时间ms
	 */
	public void move(final double dx, final double dy, final boolean needAnima,
			final int time) {
		// Ignored before the native view exists. The refresh waits time + 100 ms, 100 ms when not
		// animated, and does no collision pass.
		if (checkInitializing()) {
			return;
		}
		nMove(getPtr().getPtrAddress(), dx, dy, needAnima, time);
		doRefresh(time + REFRESH_DELAY_TIME);
	}

	/**
	 * @see MapView#zoom(double, boolean, int)
	 */
	public void zoom(double z) {
		zoom(z, false, 0);
	}

	/**
	 * 缩放地图
	 * 
	 * @param z
	 * @param needAnima
	 * @param time
	 */
	public void zoom(final double z, final boolean needAnima, final int time) {
		if (checkInitializing()) {
			return;
		}
		// Nothing is refreshed here; the callers refresh.
		nZoom(getPtr().getPtrAddress(), z, needAnima, time);
	}

	/**
	 * @see MapView#rotate(Point,double,boolean,int)
	 */
	public void rotate(Point point, double angle) {
		rotate(point, angle, false, 0);
	}

	/**
	 * 
	 * @param point
	 * @param angle
	 * @param needAnima
	 *            是否需要动画
	 * @param time
	 */
	public void rotate(final Point point, final double angle,
			final boolean needAnima, final int time) {
		if (checkInitializing()) {
			return;
		}
		// point must not be null; its x and y are the rotation centre in pixels.
		nRotate(getPtr().getPtrAddress(), point.x, point.y, angle,
				needAnima, time);
		doRefresh(time + REFRESH_DELAY_TIME);
	}

	/** 
	 * 指北
	* @param point  转动中心的点
	* @param angle  旋转的角度  
	 */
	public void rotateByNorth(final Point point, final double angle) {
		if (checkInitializing()) {
			return;
		}
		// Refreshes 100 ms later, with no collision pass.
		nRotateByNorth(getPtr().getPtrAddress(), point.x, point.y, angle);
		doRefresh(REFRESH_DELAY_TIME);
	}
	
	/**
	 * 手动抛出刷新事件到渲染队列
	 */
	public void doRefresh(int delay){
		doRefresh(delay, false);
	}
	
	public void doRefresh(int delay ,final boolean isCollision){
		// The delay runs on the main thread; then the refresh and optional collision pass are
		// handed to the engine's draw thread through postToDrawThread.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				postToDrawThread(new Runnable() {
					@Override
					public void run() {
						overlayController.refresh();
						if(isCollision){
							doCollisionDetection();
						}
					}
				});
			}
		}, delay);
	}
	
	/**
	 * 收起自定义角度
	 * 
	 * @see MapView#skew(double, boolean, int)
	 */
	public void skew(double angle) {
		// No animation and no refresh.
		skew(angle, false, 0);
	}

	/**
	 * 收起自定义角度
	 * 
	 * @param angle
	 *            角度
	 * @param needAnima
	 *            是否需要动画
	 * @param duration
	 *            动画持续时间
	 */
	public void skew(final double angle , final boolean needAnima ,final int duration){
		if (checkInitializing()) {
			return;
		}
		// Ignored before the native view exists; no refresh follows.
		nSkew(getPtr().getPtrAddress(), angle, needAnima, duration);
	}
	
	/**
	 * @param angle
	 *            角度
	 */
	public void skewToAngle(final double angle) {
		if (checkInitializing()) {
			return;
		}
		// Ignored before the native view exists.
		nSkewToAngle(getPtr().getPtrAddress(), angle);
	}
	
	/**
	 * 获取收起的角度
	 */
	public double getSkew(){
		// Reads 0 before the native view exists.
		if (checkInitializing()) {
			return 0;
		}
		return nGetSkew(getPtr().getPtrAddress());
	}

	/**
	 * 设置收起的最大角度
	 * @param maxAngle 角度
	 *
	 */
	public void setMaxAngle(final float maxAngle){
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetMaxAngle(getPtr().getPtrAddress(), maxAngle);
				}
			});
		} else {
			nSetMaxAngle(getPtr().getPtrAddress(), maxAngle);
		}
	}
	
	/**
	 * 设置收起的最小角度
	 * @param minAngle 角度
	 */
	public void setMinAngle(final float minAngle){
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetMinAngle(getPtr().getPtrAddress(), minAngle);
				}
			});
		} else {
			nSetMinAngle(getPtr().getPtrAddress(), minAngle);
		}

	}
	
	/**
	 * 获取地图的缩放等级
	 */
	@Deprecated
	public float GetZoomLevel(){
		// Same result as getZoomLevel.
		return getZoomLevel();
	}
	
	/**
	 * 获取地图的缩放等级，未初始化时返回7
	 */
	@Deprecated
	public float getZoomLevel() {
		if (checkInitializing()) {
			return 7;
		}
		return nGetZoomLevel(getPtr().getPtrAddress());
	}

	@Deprecated
	public void setMaxZoomLevel(final int maxZoomLevel){
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetMaxZoomLevel(getPtr().getPtrAddress(), maxZoomLevel);
				}
			});
		} else {
			nSetMaxZoomLevel(getPtr().getPtrAddress(), maxZoomLevel);
		}
	}

	@Deprecated
	public void setMinZoomLevel(final int minZoomLevel){
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetMinZoomLevel(getPtr().getPtrAddress(), minZoomLevel);
				}
			});
		} else {
			nSetMinZoomLevel(getPtr().getPtrAddress(), minZoomLevel);
		}
	}
	
	/**
	 * @param ratio
	 */
	public void setLimitRatio(final float ratio){
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetLimitRatio(getPtr().getPtrAddress(), ratio);
				}
			});
		} else {
			nSetLimitRatio(getPtr().getPtrAddress(), ratio);
		}
	}
	
	/**
	 * 根据真实距离算出当前地图上长度
	 * @param realDistance 真实距离
	 * @return 在地图上对应的像素长度
	 */
	public float getPixelLengthFromRealDistance(float realDistance){
		if(checkInitializing()){
			return 0;
		}
		float result = nGetPixelLengthFromRealDistance(getPtr().getPtrAddress(), realDistance);
		// A NaN from the engine is reported as 0, as is any call before the native view exists.
		if(Float.isNaN(result)){
			return 0;
		}
		return result;
	}
		
	/**
	 * Does nothing; nSetMaxZoom is not called. setMinZoom below is the same.
	 */
	@Deprecated
	public void setMaxZoom(final float zoomlevel){
	}
	
	@Deprecated
	public void setMinZoom(final float zoomlevel){
	}

	/**
	 * 获取当前地图的方向(北)
	 * 
	 * @return double
	 */
	public double getRotate() {
		if (checkInitializing()) {
			return 0.0d;
		}
		// Reads 0 before the native view exists.
		return nGetRotate(getPtr().getPtrAddress());
	}

	public void setMapOptions(MapOptions options) {
		mapOptions = options;
		// The long-press flag is read once here; changing it on the same options object takes
		// effect only through another setMapOptions.
		doubleTapDetector.setIsLongpressEnabled(options.isLongPressEnabled());
	}

	public MapOptions getMapOptions() {
		return mapOptions;
	}

	/**
	 * 地图状态监听
	 * 
	 * @param statusListener
	 */
	public void setOnMapViewStatusChangedListener(
			OnMapViewStatusListener statusListener) {
		// The listener is swapped on each call, but the event is built and registered once; a null
		// listener silences it through the check in call.
		onMapViewStatusListener = statusListener;
		if(mapViewStatusEvent == null){
			mapViewStatusEvent = new EventAlloc() {
				@Override
				public String[] params() {
					return new String[]{
							EventUtils.getJNIClazzName(Long.class),
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Integer.class)
						};
				}
				
				@Override
				public void call(Object[] objects) {
					if(MapView.this.onMapViewStatusListener == null){
						return;
					}
					// Index 0, the view pointer, is ignored; unknown codes become Error.
					MapViewStatus oldStatus = MapViewStatus.getState((Integer)objects[1]);
					MapViewStatus newStatus = MapViewStatus.getState((Integer)objects[2]);
					MapView.this.onMapViewStatusListener.onMapViewStatus(MapView.this, oldStatus, newStatus);
				}
			}; 
			// Before the native view exists the registration waits in the queue like the other
			// listeners'.
			if (checkInitializing()) {
				initQueue.handle.post(new Runnable() {
					@Override
					public void run() {
						MapView_statusChanged(getPtr().getPtrAddress(), mapViewStatusEvent);
					}
				});
			} else {
				MapView_statusChanged(getPtr().getPtrAddress(),mapViewStatusEvent);
			}
		}
	}

	/**
	 * @see {@link #setOnLoadStatusListener(OnLoadStatusListener)}
	 */
	private void initLoadStatusEvent() {
		// Needs the native view, so it runs directly or from the queue; the null check registers
		// the event only once.
		if (loadStatusEvent == null) {
			loadStatusEvent = new EventAlloc() {
				@Override
				public String[] params() {
					return new String[] { 
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Integer.class) };
				}

				@Override
				public void call(Object[] objects) {
					if (MapView.this.onLoadStatusListener == null) {
						return;
					}
					// Index 0 is the load value passed through as is; index 1 is the status code.
					int load = (Integer) objects[0];
					LoadStatus status = LoadStatus
							.getState((Integer) objects[1]);
					MapView.this.onLoadStatusListener.onLoadStatus(MapView.this,
							load, status);
				}
			};
			nLoadStatus(getPtr().getPtrAddress(), loadStatusEvent);
		}
	}

	/*
	 * 地图加载监听
	 */
	public void setOnLoadStatusListener(OnLoadStatusListener listener) {
		// The listener is stored at once, while the engine registration may wait in the queue.
		onLoadStatusListener = listener;
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					initLoadStatusEvent();
				}
			});
		} else {
			initLoadStatusEvent();
		}
	}

	public CoordinateOffset getCoordinateOffset() {
		// Null before the native view exists, and before any planar graph is drawn.
		if (checkInitializing()) {
			return null;
		}
		return this.offset;
	}
	
	@Deprecated
	public void setOnSwitchStatusChangedListener(
			OnSwitchStatusListener statusListener) {
		// Like the status listener: the listener is swapped each call and the event registered
		// once.
		onSwitchStatusListener = statusListener;
		if (switchStatusEvent == null) {
			switchStatusEvent = new EventAlloc() {
				@Override
				public String[] params() {
					return new String[]{
							EventUtils.getJNIClazzName(Long.class),
							EventUtils.getJNIClazzName(Integer.class),
							EventUtils.getJNIClazzName(Integer.class)
					};
				}
				
				@Override
				public void call(Object[] objects) {
					if(MapView.this.onSwitchStatusListener == null){
						return;
					}
					// Unknown codes become None.
					SwitchStatus oldStatus = SwitchStatus.getState((Integer)objects[1]);
					SwitchStatus newStatus = SwitchStatus.getState((Integer)objects[2]);
					MapView.this.onSwitchStatusListener.onSwitchStatus(MapView.this, oldStatus, newStatus);
				}
			};
			// Before the native view exists the registration waits in the queue like the other
			// listeners'.
			if (checkInitializing()) {
				initQueue.handle.post(new Runnable() {
					@Override
					public void run() {
						MapView_switchStatusChanged(getPtr().getPtrAddress(), switchStatusEvent);
					}
				});
			} else {
				MapView_switchStatusChanged(getPtr().getPtrAddress(), switchStatusEvent);
			}
		}
	}
	
	/**
	 * 设置背景色
	 * 
	 * @param color
	 *            32 位的颜色，A R G B
	 */
	public void setBackgroundColor(final int color) {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetBackgroundColor(getPtr().getPtrAddress(), color);
				}
			});
		} else {
			nSetBackgroundColor(getPtr().getPtrAddress(), color);
		}
	}

	/**
	 * 设置背景图
	 * @param path
	 *            图片路径
	 */
	
	public void setBackgroundImage(final String path) {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetBackgroundImage(getPtr().getPtrAddress(), path);
				}
			});
		} else {
			nSetBackgroundImage(getPtr().getPtrAddress(), path);
		}
	}

	/**
	 * 取消背景图
	 */
	public void cancelBackgroundImage() {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nCancelBackgroundImage(getPtr().getPtrAddress());
				}
			});
		} else {
			nCancelBackgroundImage(getPtr().getPtrAddress());
		}
	}
	
	/** 
	* 导航状态下对地图的一些操作
	*/
	public void navigateOperate(final NavigateMapOperate operation) {
		// The operation object itself goes to the engine; queued before the native view exists.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nNavigateOperate(getPtr().getPtrAddress(), operation);
				}
			});
		} else {
			nNavigateOperate(getPtr().getPtrAddress(), operation);
		}
	}

	/**
	 * 设置地图最大缩放尺度
	 * @param maxScale 真实尺度
	 */
	public void setMaxScale(final float maxScale) {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetMaxScale(getPtr().getPtrAddress(), maxScale);
				}
			});
		} else {
			nSetMaxScale(getPtr().getPtrAddress(), maxScale);
		}
	}
	/**
	 * 设置地图最小缩放尺度 
	 * @param minScale 真实尺度
	 */
	public void setMinScale(final float minScale) {
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nSetMinScale(getPtr().getPtrAddress(), minScale);
				}
			});
		} else {
			nSetMinScale(getPtr().getPtrAddress(), minScale);
		}
	}

	/**
	* 获取地图当前的缩放尺度，
	* @return 真实尺度
	*/
	public float getCurrentScale() {
		// The scale getters read 0 before the native view exists.
		if (checkInitializing()) {
			return 0;
		}
		return nGetCurrentScale(getPtr().getPtrAddress());
	}

	/**
	* 获取地图当前的最大缩放尺度
	* @return 真实尺度
	*/
	public float getMaxScale() {
		if (checkInitializing()) {
			return 0;
		}
		return nGetMaxScale(getPtr().getPtrAddress());
	}

	/**
	* 获取地图当前的最小缩放尺度
	* @return 真实尺度
	*/
	public float getMinScale() {
		if (checkInitializing()) {
			return 0;
		}
		return nGetMinScale(getPtr().getPtrAddress());
	}

	/**
	* 地图以某个比例尺缩放
	* @param scale 比例尺
	*/
	public void zoomToScale(final double scale) {
		// Queued before the native view exists, otherwise immediate.
		if (checkInitializing()) {
			initQueue.handle.post(new Runnable() {
				@Override
				public void run() {
					nZoomToScale(getPtr().getPtrAddress(), scale);
				}
			});
		} else {
			nZoomToScale(getPtr().getPtrAddress(), scale);
		}
	}

	/**
	 * True before the first surfaceCreated and again after destructor resets the pointer.
	 */
	public boolean checkInitializing() {
		return getPtr() == Ptr.NULLPTR;
	}

	/**
	 * 计算中点旋转角度
	 * 
	 * @return
	 */
	protected double rotationMiddle(MotionEvent event) {
		// Degrees of the vector from pointer 1 to pointer 0, from -180 to 180. Pointer 0 at (200,
		// 100) with pointer 1 at (100, 100) gives 0; with pointer 0 at (100, 200) it gives 90.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}
	

	

	@Override
	public Ptr getPtr() {
		// Lets callers ask before ref exists without a null check.
		return ref == null ? Ptr.NULLPTR : ref.getPtr();
	}

	/**
	 * These three need ref, so they work only after the first surfaceCreated.
	 */
	public final void obtain() {
		ref.obtain();
	}

	public final int getRef_Count() {
		return ref.getRef_Count();
	}

	public final void drop() {
		ref.drop();
	}
	
	public static interface Async<T>{
		public void async(T t);
	}
	
	private void postToDrawThread(final Runnable runnable){
		// The engine invokes the wrapper's call on its draw thread, which runs the runnable there.
		MapView_post(getPtr().getPtrAddress(), new EventAlloc() {
			
			@Override
			public void call() {
				runnable.run();				
			}
		});
	}

	@Override
	public int destructor() {
		// Afterwards getPtr yields NULLPTR, so checkInitializing is true again. The held
		// planarGraph is dropped. Without a surface there is no native view, and the queue thread
		// that waits for one is let go.
		if (this.ref == null) {
			// No native view was ever made: the queue thread is released and its looper quit.
			initQueue.looper.quit();
			synchronized (lock) {
				lock.notifyAll();
			}
		} else {
			this.ref.destructor();
			// With a native view, ref is torn down and its pointer reset.
			getPtr().reset(Ptr.NULLPTR);
		}
		Log.w("TAG", "MapView destructor");
		
		if(planarGraph != null){
			planarGraph.drop();
		}
		
		return 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		Log.w("TAG", "MapView destructor");
		// Releases the native pointer only when the Ptr reports ownership.
		if(!getPtr().isOwner()){
			return;
		}
		getPtr().release();
	};

	/**
	 * native code
	 */
	private native static long new_MapView(String name, Surface surface,AssetManager assets);

	private native static void delete_MapView(long pmap_view);

	private native static void MapView_setSurface(long pmap_view,
			Surface surface);

	private native static void MapView_destorySurface(long pmap_view);

	private native static long MapView_drawPlanarGraph(long pmap_view,
			long planr_graph, float ratio, double angle);

	private native static void MapView_addLayer(long pmap_view, long layer);
	
	private native static void nGetLayer(long pmap_view, String layerName,EventAlloc eventAlloc);

	private native static void MapView_removeLayer(long pmap_view, long layer);

	private native static void nMove(long pmap_view, double dx, double dy,
			boolean need_animator, int duration);

	private native static void nZoom(long pmap_view, double z,
			boolean need_animator, int duration);

	private native static void nRotate(long pmap_view, double x, double y,
			double a, boolean need_animator, int duration);
	
	private native static void nRotateByNorth(long pmap_view, double x, double y,double a);
	
	private native static void nSkew(long pmap_view, double angle, boolean need_animator, int duration);
	
	private native static void nSkewToAngle(long pmap_view, double a);
	
	private native static double nGetSkew(long pmap_view);
	
	private native static void nSetMaxAngle(long pmap_view, float maxAngle);
	
	private native static void nSetMinAngle(long pmap_view, float minAngle);
	
	private native static int nGetZoomLevel(long pmap_view);
	
	private native static void nSetMaxZoomLevel(long pmap_view, int level);

	private native static void nSetMinZoomLevel(long pmap_view, int level);
	
	private native static void nSetMaxZoom(long pmap_view, float maxZoom);

	private native static void nSetMinZoom(long pmap_view, float minZoom);
	
	private native static double nGetRotate(long pmap_view);
	
	private native static float nGetPixelLengthFromRealDistance(long pmap_view, float realDistance);

	private native static void MapView_start(long pmap_view);

	private native static void MapView_stop(long pmap_view);
	
	private native static void nDoCollisionDetection(long pmap_view);

	private native static void MapView_statusChanged(
			long pmap_view,EventAlloc eventAlloc);
	
	private native static void MapView_switchStatusChanged(long pmap_view,EventAlloc eventAlloc);

	private native static void nLoadStatus(long pmap_view,EventAlloc eventAlloc);
	
	private native static void nDrawingLayer(long pmap_view, EventAlloc eventAlloc);

	private native static void MapView_post(long pmap_view, EventAlloc eventAlloc);

	private native static void MapView_initFrameRect(long pmap_view,long frame);

	private native static void MapView_loading(long pmap_view,EventAlloc eventAlloc);

	private native static long nSearchByPoint(long pmap_view, float x, float y);

	private native static long[] nSearchsByPoint(long pmap_view, float x, float y);

	private native static long[] nSearchFeatureByKey(long pmap_view, String layername, String key, long kval);
	
	private native static long nSearchById(long pmap_view, long id);
	
	private native static void nVisibleLayerFeature(long pmap_view, String layername, String key, long keyValue, boolean isVisible);

	private native static void nVisibleLayerAllFeature(long pmap_view, String layername, boolean isVisible);
	
	private native static void nSetRenderableColor(long pmap_view, String layername, long id, int color);
	
	private native static void nSetRenderableColors(long pmap_view, String layername, long[] ids, int color);
	
	private native static void nResetOriginStyle(long pmap_view, String layername, long id);

	private native static void nResetOriginStylebyValue(long pmap_view, String layername, String key, long keyValue);
	
	private native static void nUpdateRenderable(long pmap_view, String layername,long id, long styleId);

	private native static void nUpdateRenderableStylebyValue(long pmap_view, String layername, String key, long keyValue, long styleId);
	
	private native static void nMoveToFeature(long pmap_view, long feature, boolean withanimation, int duration);

	private native static void nMoveToRect(long pmap_view,
			double upperLeftCornerX, double upperLeftCornerY,
			double lowerRightCornerX, double lowerRightCornerY,
			boolean withanimation, int duration);

	private native static void nMoveToPoint(long pmap_view, double x, double y, double z, boolean withanimation,
			int duration);

	private native static void nSetLimitRatio(long pmap_view, float ratio);

	private native static void nInitRect(long pmap_view, double left, double top,
			double right, double bottom, float ratio);


	private native static void nCancelBackgroundImage(long pmap_view);

	private native static void nSetBackgroundImage(long pmap_view, String path);

	private native static void nSetBackgroundColor(long pmap_view, int color);
	
	private native static void nNavigateOperate(long pmap_view, NavigateMapOperate operation);

	private native static void nSetMaxScale(long pmap_view, float scale);

	private native static void nSetMinScale(long pmap_view, float scale);

	private native static float nGetCurrentScale(long pmap_view);

	private native static float nGetMaxScale(long pmap_view);

	private native static float nGetMinScale(long pmap_view);
	
	private native static void nZoomToScale(long pmap_view, double scale);
	
	private native static long MapView_getCoordinate(long pmap_view);
	
	private native static Point MapView_converToScreenCoordinate(long pmap_view, double lon,
			double lat);
	
	private native static Point MapView_converToWorldCoordinate(long pmap_view, double x,
			double y);

	private native static void MapView_surfaceChanged(long pmap_view, int width, int height);

	private native static void nOnResume(long pmap_view);

	private native static void nOnPause(long pmap_view);

	private native static void nAddFacilityCollisionDetectionFilter(long pmap_view, long id);

	private native static void nClearFacilityCollisionDetectionFilter(long pmap_view);

	/**
	 * One shared background thread reads the plan files of asyncDrawPlanarGraph, in the order asked.
	 */
	private static final ExecutorService PLANAR_GRAPH_LOADER = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					// A daemon thread, so it does not hold the process open.
					Thread thread = new Thread(runnable, "PlanarGraphLoader");
					thread.setDaemon(true);
					return thread;
				}
			});
	
	
	/////////////////添加一个初始化队列/////////////////
	
	private byte[] lock = new byte[0];
	
	/**
	 * A looper thread that holds setters made before the native view exists. It creates its
	 * Handler, tells the constructor, and, while no native view exists, waits on lock before
	 * looping, so posted runnables pile up in its queue. surfaceCreated notifies it and posts a
	 * quit, so the queue drains on this thread and the thread ends.
	 */
	private class InitQueue extends Thread{

		Handler handle;

		Looper looper;

		
		
		@Override
		public void run() {
			Looper.prepare();
			// Kept so surfaceCreated and destructor can quit this looper from other threads.
			looper = Looper.myLooper();
			synchronized (lock) {
				handle = new Handler();
				// Wakes the constructor, which waits until handle is set.
				lock.notifyAll();
				if (checkInitializing()) {
					try {
						// Releases lock and blocks until surfaceCreated or destructor notifies.
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs the queued setters in posting order, then exits at the quit message.
			Looper.loop();
		}

	}
	
}
