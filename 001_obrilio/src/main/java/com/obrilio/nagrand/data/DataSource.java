/*
 * Asynchronous client for a map service. Each request method passes the native object's address,
 * an id and a RequestEventAlloc to native code, which later calls back with an Integer state and a
 * Long address. RequestEventAlloc turns the code into a ResourceState, builds a Java model only
 * for OK or CACHE with a non-zero address, and always calls the listener, with null data
 * otherwise. Every model built this way owns its native memory, and requestPOI first reads the
 * POI's type through a non-owning LocationModel to choose the subclass.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.EventAlloc;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.tools.EventUtils;

/**
 * 数据源：向地图服务请求地图、POI、楼层列表与平面图，请求结果通过监听器返回
 */
public class DataSource extends Ref {

    /**
     * 资源请求的状态
     */
    public enum ResourceState {
        OK(0),//正常
        CACHE(1),//来自缓存
        REQUEST_ERROR(2),
        REQUEST_TIMEOUT(3),
        NOT_FOUND(4),
        UNKNOWN_ERROR(5);

        /**
         * Codes with no matching constant give UNKNOWN_ERROR.
         */
        public static ResourceState getState(int state) {
            // Linear search over the six constants: 3 gives REQUEST_TIMEOUT, while -1 or 6 gives
            // UNKNOWN_ERROR, the same result as code 5.
            for (ResourceState s : ResourceState.values()) {
                if (s.state == state) {
                    return s;
                }
            }
            return UNKNOWN_ERROR;
        }

        int state;

        ResourceState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /**
     * 请求完成的监听器。状态不是 OK 或 CACHE 时数据为 null
     *
     * @param <T> 数据类型
     */
    public interface OnRequestDataEventListener<T> {
        void onRequestDataEvent(ResourceState state, T t);
    }

    private Ptr ptr = Ptr.NULLPTR;

    public static long getPtrAddress(DataSource object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * @param url 地图服务的根地址
     */
    public DataSource(String url) {
        this(new_DataSource(url), true);
    }

    protected DataSource(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * 请求地图信息
     */
    public void requestMap(long id, OnRequestDataEventListener<MapModel> listener) {
        nRequestMap(ptr.getPtrAddress(), id, new RequestEventAlloc<MapModel>(listener) {
            @Override
            MapModel create(long address) {
                return new MapModel(address, true);
            }
        });
    }

    /**
     * 请求 POI，按其类型返回建筑、楼层或地点模型
     */
    public void requestPOI(long id, OnRequestDataEventListener<LocationModel> listener) {
        nRequestPOI(ptr.getPtrAddress(), id, new RequestEventAlloc<LocationModel>(listener) {
            @Override
            LocationModel create(long address) {
                // A temporary non-owning LocationModel reads the type so the owning wrapper can be
                // the right subclass; only the returned wrapper has memOwn true, so the address is
                // never claimed twice.
                String type = LocationModel.type.get(new LocationModel(address, false));
                if (LocationModel.BUILDING.equals(type)) {
                    return new BuildingModel(address, true);
                } else if (LocationModel.FLOOR.equals(type)) {
                    return new FloorModel(address, true);
                } else if (LocationModel.LOCATION.equals(type)) {
                    // LOCATION maps to this package's PlanarGraphModel; a null or unknown type
                    // matches none of the branches and falls back to a plain LocationModel.
                    return new PlanarGraphModel(address, true);
                }
                return new LocationModel(address, true);
            }
        });
    }

    /**
     * 请求平面图
     */
    public void requestPlanarGraph(long id, OnRequestDataEventListener<PlanarGraph> listener) {
        nRequestPlanarGraph(ptr.getPtrAddress(), id, new RequestEventAlloc<PlanarGraph>(listener) {
            @Override
            PlanarGraph create(long address) {
                return new PlanarGraph(address, true);
            }
        });
    }

    /**
     * 请求 POI 的子 POI，如建筑的楼层
     */
    public void requestPOIChildren(long id, OnRequestDataEventListener<LocationList> listener) {
        nRequestPOIChildren(ptr.getPtrAddress(), id, new RequestEventAlloc<LocationList>(listener) {
            @Override
            LocationList create(long address) {
                // The anonymous LocationList fixes its item type code to POI_TYPE_LOCATION, which
                // DataList sends with every native size and item lookup.
                return new LocationList(address, true) {
                    @Override
                    public int getPOIType() {
                        return POI_TYPE_LOCATION;
                    }
                };
            }
        });
    }

    /**
     * 列表元素的原生分类：位置模型
     */
    static final int POI_TYPE_LOCATION = 0;

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    /**
     * Adapts the native answer, an Integer state then the Long address of the data, to the
     * listener; the data is made only for OK and CACHE.
     */
    abstract static class RequestEventAlloc<T> extends EventAlloc {
        private final OnRequestDataEventListener<T> listener;

        RequestEventAlloc(OnRequestDataEventListener<T> listener) {
            this.listener = listener;
        }

        abstract T create(long address);

        @Override
        public String[] params() {
            // Declares the JNI class names of both arguments in the order call(Object[]) unpacks
            // them: the state code first, then the data address.
            return new String[]{EventUtils.getJNIClazzName(Integer.class), EventUtils.getJNIClazzName(Long.class)};
        }

        @Override
        public void call(Object[] args) {
            // The casts rely on params(): a missing or differently typed argument throws here,
            // before the listener is reached.
            ResourceState state = ResourceState.getState((Integer) args[0]);
            long address = (Long) args[1];
            T t = null;
            // A zero address yields null even for OK or CACHE, so listeners must check the data
            // and not just the state; for example, state 1 with address 0 reports CACHE with null.
            if ((state == ResourceState.OK || state == ResourceState.CACHE) && address != 0) {
                t = create(address);
            }
            listener.onRequestDataEvent(state, t);
        }
    }

    private native static long upcast(long ptr);
    private native static long new_DataSource(String url);
    private native static void nRequestMap(long ptr, long id, EventAlloc event);
    private native static void nRequestPOI(long ptr, long id, EventAlloc event);
    private native static void nRequestPlanarGraph(long ptr, long id, EventAlloc event);
    private native static void nRequestPOIChildren(long ptr, long id, EventAlloc event);
}
