/*
 * Wraps one native route planner per instance, created with or without a URL, and forwards each
 * call to a static native method along with the address held in ptr. Planning methods return
 * nothing. Their outcomes reach Java through NavigateEventAlloc, which native code invokes with a
 * state code and a collection pointer, and which turns these into a single OnNavigateComplete
 * callback. The query methods read lengths, keys, per-floor collections, connection info, steps
 * and sample points of the current route. Dynamic navigation uses initParams, start and
 * dynamicNavigate. Only dynamicNavigate passes its native result on to the
 * OnDynamicNavigateListener.
 */
package com.obrilio.nagrand.navigate;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.Feature;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.tools.EventUtils;

/**
 * 路径规划的核心类，核心逻辑在本地代码中进行。
 * 有关路径规划的数据展现本类不提供相关的方法，需要使用者自行创建相应的FeatureCollection.
 */
public class NavigateManager extends Ref {


    /**
     * 当前被调用的API的状态
     *
     */
    public enum NavigateState {
        /**
         * Each constant carries the integer that native code uses for it. Lookups go by that
         * value, not by ordinal, so the numbers must stay unique; with duplicates, getState would
         * return the first match.
         */
        OK(0),//正常
        SWITCH_NAVIGATE_SUCCESS(1),
        CLIP_NAVIGATE_SUCCESS(2),
        NAVIGATE_REQUEST_ERROR(3),
        NAVIGATE_REQUEST_TIMEOUT(4),
        NAVIGATE_UNKNOWN_ERROR(5),
        NAVIGATE_NOT_FOUND(6),
        CLIP_NAVIGATE_ERROR(7),
        PLANARGRAPH_ERROR(8);

        /**
         * Linear scan over the nine constants. A code with no match, such as 42, returns OK, and
         * NavigateEventAlloc.call then wraps the pointer exactly as it does for a real success.
         */
        public static NavigateState getState(int state) {
            for (NavigateState s : NavigateState.values()) {
                if (s.state == state) {
                    return s;
                }
            }
            return OK;
        }

        int state;

        NavigateState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }


    /**
     * 计算结束之后回调的接口
     *
     */
    public interface OnNavigateComplete {
        /**
         * No-op listener. NavigateEventAlloc starts with it and falls back to it on null, so it
         * can always call its listener without a null check.
         */
        OnNavigateComplete DEFAULT = new OnNavigateComplete() {
            @Override
            public void onNavigateComplete(NavigateState state, FeatureCollection collection) {
            }
        };

        void onNavigateComplete(NavigateState state, FeatureCollection collection);
    }


    /**
     * Holds the registered native handle. It starts as NULLPTR, is replaced in the constructor and
     * is set back to NULLPTR by destructor.
     */
    private Ptr ptr = Ptr.NULLPTR;

    /**
     * Reads the address from ptr, so after destructor it yields the NULLPTR address rather than
     * the old handle.
     */
    public static long getPtrAddress(NavigateManager object) {
        return object.ptr.getPtrAddress();
    }


    public NavigateManager() {
        // Delegates with a null URL, so the native manager is created without one.
        this(null);
    }

    public NavigateManager(String url) {
        this(new_NavigateManager(url), true);
    }

    private NavigateManager(long handle, boolean memOwn) {
        super(upcast(handle), memOwn);
        // upcast converts the handle for the Ref superclass, while the raw handle is registered
        // here. This createPtr overload returns the Ptr itself instead of an index.
        ptr = PtrProvider.getInstance().createPtr(handle, memOwn, this);
    }

    private static native long new_NavigateManager(String url);

    private static native long upcast(long handle);


    /**
     * 设置路径规划完成的回调
     *
     * @param onNavigateComplete
     */
    public void setOnNavigateComplete(OnNavigateComplete onNavigateComplete) {
        // The native listener is installed only on the first call, so native code holds one
        // NavigateEventAlloc per manager. Later calls just replace the Java callback inside it,
        // and passing null restores the no-op DEFAULT without another native call.
        if (this.navigateEventAlloc == null) {
            this.navigateEventAlloc = new NavigateEventAlloc();
            nSetOnNavigateComplete(this.ptr.getPtrAddress(), this.navigateEventAlloc);
        }
        this.navigateEventAlloc.setOnNavigateComplete(onNavigateComplete);
    }

    /**
     * Created lazily by setOnNavigateComplete and never replaced afterwards.
     */
    private NavigateEventAlloc navigateEventAlloc;

    private static native void nSetOnNavigateComplete(long handle, EventAlloc l);

    /**
     * 切换PlanarGraph
     *
     * @param id
     */
    public void switchPlanarGraph(long id) {
        // The long returned by nSwitchPlanarGraph is not used.
        nSwitchPlanarGraph(this.ptr.getPtrAddress(), id);
    }

    private static native long nSwitchPlanarGraph(long handle, long id);

    /**
     * 同层路径规划
     *
     * @param fromX
     * @param fromY
     * @param fromPlanargraph
     * @param toX
     * @param toY
     * @param toPlanargraph
     */
    public void navigation(double fromX, double fromY, long fromPlanargraph, double toX, double toY, long
            toPlanargraph) {
        // Passes currentFloor as 0 to the overload below.
        navigation(fromX, fromY, fromPlanargraph, toX, toY, toPlanargraph, 0);
    }

    public void navigation(double fromX, double fromY, long fromPlanargraph, double toX, double toY, long
            toPlanargraph, long currentFloor) {
        // Each endpoint is given as x, y and its planar graph id; no Coordinate objects are built.
        nNavigation(this.ptr.getPtrAddress(), fromX, fromY, fromPlanargraph, toX, toY, toPlanargraph, currentFloor);
    }

    /**
     * 同层,跨层路径规划
     *
     * @param from                起点
     * @param fromPlanargraph     起点所在平面图
     * @param to                  终点
     * @param toPlanargraph       终点所在平面图
     * @param fromTransitFeatures 途经的转向点,数组的顺序决定绘图显示顺序
     * @param fromTransitIdList   转向点id
     */
    public void navigation(Coordinate from, long fromPlanargraph, Coordinate to, long toPlanargraph, Coordinate[]
            fromTransitFeatures, long[] fromTransitIdList) {
        // Identical to the overload below with currentFloor 0. The coordinate and id arrays go to
        // native code as they are.
        nNavigationByTransit(this.ptr.getPtrAddress(), from, fromPlanargraph, to, toPlanargraph, fromTransitFeatures,
                fromTransitIdList, 0);
    }

    public void navigation(Coordinate from, long fromPlanargraph, Coordinate to, long toPlanargraph, Coordinate[]
            fromTransitFeatures, long[] fromTransitIdList, long currentFloor) {
        nNavigationByTransit(this.ptr.getPtrAddress(), from, fromPlanargraph, to, toPlanargraph, fromTransitFeatures,
                fromTransitIdList, currentFloor);
    }

    private static native void nNavigation(long handle, double fromX, double fromY, long fromPlanargraph, double toX,
                                           double toY, long
                                                   toPlanargraph, long currentFloor);

    private static native void nNavigationByTransit(long handle, Coordinate from, long
            fromPlanargraph, Coordinate to, long toPlanargraph, Coordinate[] remoteFeatures, long[] remoteIds, long
                                                            currentFloor);


    /**
     * 获得转向点feature，没有时返回null
     *
     * @param id
     * @return
     */
    public Feature getTransitFeature(long id) {
        // A native result of 0 means there is no transit feature for this id and becomes null. Any
        // other address is wrapped with memOwn false, unlike the true this class passes for the
        // manager it creates.
        long featurePtr = nGetTransitFeature(this.ptr.getPtrAddress(), id);
        return featurePtr == 0 ? null : new Feature(featurePtr, false);
    }

    private static native long nGetTransitFeature(long handle, long id);


    /**
     * 清除所有的路径信息
     */
    public void clear() {
        nClear(this.ptr.getPtrAddress());
    }

    private static native void nClear(long handle);


    /**
     * 返回路径规划长度
     */
    public int getLength() {
        // Returned as an int, whereas getTotalLineLength reports a double.
        return nGetLength(this.ptr.getPtrAddress());
    }

    private static native int nGetLength(long handle);


    /**
     * 返回指定key下路劲规划长度
     *
     * @param collection
     * @return
     */
    public int getFeatureCollectionLength(FeatureCollection collection) {
        // The collection reaches native code only as its address, taken from
        // FeatureCollection.getPtrAddress.
        return nGetFeatureCollectionLength(this.ptr.getPtrAddress(), FeatureCollection.getPtrAddress(collection));
    }

    private static native int nGetFeatureCollectionLength(long handle, long featureCollection);

    /**
     * 返回路径的段数量
     *
     * @return
     */
    public int getSize() {
        return nGetSize(this.ptr.getPtrAddress());
    }

    private static native int nGetSize(long handle);


    /**
     * 返回按楼层拆分的路径的key
     *
     * @return
     */
    public long[] getKeys() {
        return nGetKeys(this.ptr.getPtrAddress());
    }

    private static native long[] nGetKeys(long handle);


    /**
     * 获得拆分的路径按规划顺序
     *
     * @param id
     * @return
     */
    public FeatureCollection getFeatureCollectionByKey(long id) {
        // Ids of 0 or below return null without a native call, e.g. getFeatureCollectionByKey(-1).
        if (id <= 0) {
            return null;
        }
        // For any positive id the result is non-null: whatever address the native call returns is
        // wrapped with memOwn false.
        return new FeatureCollection(nGetFeatureCollectionByKey(this.ptr.getPtrAddress(), id), false);
    }

    private static native long nGetFeatureCollectionByKey(long handle, long id);


    /**
     * 返回每一段的长度
     *
     * @param planarGraph
     * @param index
     * @return
     */
    public double getEachLineLength(long planarGraph, int index) {
        return nGetEachLineLength(this.ptr.getPtrAddress(), planarGraph, index);
    }

    private static native double nGetEachLineLength(long handle, long planarGraph, int index);

    /**
     * 获取一个楼层的路径长度
     *
     * @param planarGraph
     * @return
     */
    public double getFloorLineLength(long planarGraph) {
        return nGetFloorLineLength(this.ptr.getPtrAddress(), planarGraph);
    }

    private static native double nGetFloorLineLength(long handle, long planarGraph);


    public double getTotalLineLength(){
        return nGetTotalLineLength(this.ptr.getPtrAddress());
    }

    private static native double nGetTotalLineLength(long handle);


    /**
     * 返回接驳信息
     *
     * @return
     */
    public ConnectedInfo[] getConnectInfo() {
        return nGetConnectInfo(this.ptr.getPtrAddress());
    }

    private static native ConnectedInfo[] nGetConnectInfo(long handle);


    /**
     * 返回每一段的距离
     *
     * @param feature
     * @return
     */
    public int getFeatureLength(Feature feature) {
        return nGetFeatureLength(this.ptr.getPtrAddress(), Feature.getPtrAddress(feature));
    }

    private static native int nGetFeatureLength(long handle, long feature);

    /**
     * 根据最小距离返回该路径上的距离
     *
     * @param coordinate
     * @return
     */
    public double getMinDistanceByPoint(Coordinate coordinate) {

        // coordinate is dereferenced here, so a null argument throws NullPointerException before
        // native code runs. The point travels as separate x, y, z doubles.
        return nGetMinDistanceByPoint(this.ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    private static native double nGetMinDistanceByPoint(long handle, double x, double y, double z);

    /**
     * clip path
     *
     * @param coordinate
     */
    public void clipFeatureCollectionByCoordinate(Coordinate coordinate) {
        // Clips by the point alone; the overload below also passes a planar graph id.
        nClipFeatureCollectionByCoordinate(this.ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(), coordinate.getZ());
    }

    private static native void nClipFeatureCollectionByCoordinate(long handle, double x, double y, double z);

    /**
     * clip path
     *
     * @param coordinate
     * @param planarGraphId
     */
    public void clipFeatureCollectionByCoordinate(Coordinate coordinate, long planarGraphId) {
        nClipFeatureCollectionByCoordinateByPlanarGraph(this.ptr.getPtrAddress(), coordinate.getX(), coordinate.getY()
                , coordinate.getZ(), planarGraphId);
    }

    private static native void nClipFeatureCollectionByCoordinateByPlanarGraph(long handle, double x, double y,
                                                                               double z, long planarGraphId);


    /**
     * 返回交点
     *
     * @param coordinate
     * @return
     */
    public Coordinate getPointOfIntersectioanByPoint(Coordinate coordinate) {
        // The Coordinate is built by native code and returned unchanged.
        return nGetPointOfIntersectioanByPoint(this.ptr.getPtrAddress(), coordinate.getX(), coordinate.getY(),
                coordinate.getZ());
    }

    private static native Coordinate nGetPointOfIntersectioanByPoint(long handle, double x, double y, double z);


    /**
     * 返回路径经过的所有平面图Id
     */
    public long[] getAllPlanarGraphId() {
        return nGetAllPlanarGraphId(this.ptr.getPtrAddress());
    }

    private static native long[] nGetAllPlanarGraphId(long handle);


    /**
     * 获取路径上指定序号点的坐标
     *
     * @param collection FeatureCollection
     * @param key
     * @return
     */
    public Coordinate getCoordinateByFeatureCollection(FeatureCollection collection, int key) {
        return nGetCoordinateByFeatureCollection(this.ptr.getPtrAddress(), FeatureCollection.getPtrAddress(collection),
                key);
    }

    private static native Coordinate nGetCoordinateByFeatureCollection(long handle, long feature, int key);


    /**
     * 获取路径段上指定序号点的坐标
     *
     * @param feature Feature
     * @param key
     * @return
     */
    public Coordinate getCoordinateByFeature(Feature feature, int key) {
        return nGetCoordinateByFeature(this.ptr.getPtrAddress(), Feature.getPtrAddress(feature), key);
    }

    private static native Coordinate nGetCoordinateByFeature(long handle, long feature, int key);


    /**
     * 设置路径超时
     */
    public void setTimeout(long ms) {
        nSetTimeout(this.ptr.getPtrAddress(), ms);
    }

    /**
     * 调用本地路径引擎时有效,设置路径规划超时
     *
     * @param ms
     */
    private static native void nSetTimeout(long handle, long ms);
    
    /**
     * 调用本地路径引擎时有效,恢复路径规划引擎
     */
    public void resume() {
        nResume(this.ptr.getPtrAddress());
    }
    
    private static native void nResume(long handle);

    /**
     * 调用本地路径引擎时有效,暂停路径规划引擎
     */
    public void pause() {
        nPause(this.ptr.getPtrAddress());
    }

    private static native void nPause(long handle);
    
    /**
     * 调用本地路径引擎时有效,停止路径规划引擎
     */
    public void stop() {
        nStop(this.ptr.getPtrAddress());
    }

    private static native void nStop(long handle);
    
    /**
     * 路径参数
     */
    private DynamicNavigateParams mNavigateParams;
    
    /**
     * 初始化
     * @param params 参数
     */
    public void initParams(DynamicNavigateParams params) {
        // A null params returns early, so this call leaves both mNavigateParams and the native
        // side untouched.
        if (params == null) {
            return;
        }
        mNavigateParams = params;
        nInitParams(this.ptr.getPtrAddress(), mNavigateParams);
    }
    
    private static native void nInitParams(long handle, DynamicNavigateParams params);
    
    /**
     * 设置导航模式引导箭头
     * @param mode 导航模式
     * @see com.obrilio.nagrand.navigate.LineMode
     */
    public void setNavigateMode(int mode) {
        nSetNavigateMode(this.ptr.getPtrAddress(), mode);
    }
    
    private static native void nSetNavigateMode(long handle, int mode);
    
    private OnDynamicNavigateListener mOnDynamicNavigateListener;
    
    public void setOnDynamicNavigateListener(OnDynamicNavigateListener listener) {
        // Plain assignment. A null listener stops dynamicNavigate from delivering results, and
        // start never delivers to any listener.
        mOnDynamicNavigateListener = listener;
    }
    
    /**
     * 开始导航
     * @param position 坐标点
     * @param floorId 平面图Id
     * @param rotateAngle 旋转角度
     */
    public void start(Coordinate position, long floorId, float rotateAngle) {
        // Shares nDynamicNavigate with dynamicNavigate but passes isStart true and discards the
        // returned wrapper. The listener is therefore not called for the start.
        nDynamicNavigate(this.ptr.getPtrAddress(), position, floorId, rotateAngle, true);
    }
    
    /**
     * 路径内部报告给前端当前的信息
     * @param position 坐标点
     * @param floorId 平面图Id
     * @param rotateAngle 旋转角度
     */
    public void dynamicNavigate(Coordinate position, long floorId, float rotateAngle) {
        // isStart false marks an ongoing update. The wrapper goes to the listener only when one is
        // set; otherwise it is dropped.
        DynamicNavigateWrapper result = nDynamicNavigate(this.ptr.getPtrAddress(), position, floorId, rotateAngle, false);
        if (mOnDynamicNavigateListener != null) {
            mOnDynamicNavigateListener.onNavigate(result);
        }
    }
    
    private static native DynamicNavigateWrapper nDynamicNavigate(long handle, Coordinate position, long floorId, float rotateAngle, boolean isStart);
    
    
    /**
     * 返回路径的actionList
     * @param id 平面图Id
     * @return 结果列表
     */
    public StepInfo[] getStepInfo(long id) {
        // isAll false limits the native lookup to the given planar graph id.
        return nGetStepInfo(this.ptr.getPtrAddress(), id, false);
    }
    
    /**
     * 获取所有路径节点的actionList
     * @return 结果列表
     */
    public StepInfo[] getAllStepInfo() {
        // isAll true asks for every node, with -1 passed in the id slot.
        return nGetStepInfo(this.ptr.getPtrAddress(), -1, true);
    }
    
    private static native StepInfo[] nGetStepInfo(long handle, long id, boolean isAll);
    
    /**
     * 返回路径上的点坐标
     * @param length 步长
     * @return 结果列表
     */
    public CoordinateInfo[] getSimulationLocationPoint(float length) {
        // The float step goes to native code unchanged, and an array of CoordinateInfo points
        // comes back.
        return nGetSimulationLocationPoint(this.ptr.getPtrAddress(), length);
    }
    
    private static native CoordinateInfo[] nGetSimulationLocationPoint(long handle, float length);
    

    @Override
    public int destructor() {
        // Ref releases first, then ptr is reset so getPtrAddress stops returning the old handle.
        // The method returns 0 whatever the superclass returned.
        super.destructor();
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }


    /**
     * Event bridge that setOnNavigateComplete registers with native code. params declares the
     * argument types, and call unpacks them in the same order before invoking the Java listener.
     */
    static class NavigateEventAlloc extends EventAlloc {

        //路径规划成功的接口
        private OnNavigateComplete onNavigateComplete = OnNavigateComplete.DEFAULT;

        public void setOnNavigateComplete(OnNavigateComplete listener) {
            // Null is swapped for DEFAULT so call can invoke the listener without a check.
            this.onNavigateComplete = listener == null ? OnNavigateComplete.DEFAULT : listener;
        }

        @Override
        public String[] params() {
            // Declares two arguments, an Integer then a Long, named in JNI form. call reads
            // args[0] as the state and args[1] as the collection pointer, so this order and that
            // one must agree.
            return new String[]{EventUtils.getJNIClazzName(Integer.class), EventUtils.getJNIClazzName(Long.class),};
        }

        @Override
        public void call(Object[] args) {
            // The state arrives boxed and is unboxed to int; the pointer stays a Long until it is
            // wrapped.
            int state = (Integer) args[0];
            Long featureCollectionPtr = (Long) args[1];
            // Unknown codes come back as OK here, through the fallback in getState.
            NavigateState nState = NavigateState.getState(state);

            FeatureCollection collection = null;
            // Only these three states wrap the pointer. For example, state 2,
            // CLIP_NAVIGATE_SUCCESS, yields a FeatureCollection, while state 6,
            // NAVIGATE_NOT_FOUND, leaves collection null and the pointer unused.
            if (nState == NavigateState.OK || nState == NavigateState.SWITCH_NAVIGATE_SUCCESS || nState ==
                    NavigateState.CLIP_NAVIGATE_SUCCESS) {
                //如果状态是OK，那么本地直接可用
                collection = new FeatureCollection(featureCollectionPtr, false);
            }

            // Each event triggers exactly one listener call, with either the wrapped collection or
            // null.
            if (collection != null) {
                onNavigateComplete.onNavigateComplete(nState, collection);
            } else {
                // Every other state, such as NAVIGATE_REQUEST_TIMEOUT or NAVIGATE_NOT_FOUND,
                // reaches the listener as it is, with a null collection.
                onNavigateComplete.onNavigateComplete(nState, null);
            }

        }
    }


}
