/*
 * Wraps a native location record and exposes its entries as static Param keys, each read with
 * get(model) from the record's element map. The location lists compare the type entry against the
 * BUILDING, LOCATION and FLOOR constants to choose a subclass. Subclasses pass their own upcast
 * address into this constructor, which upcasts it again for DataElement.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * LocationModel代表一个位置数据模型，其中有以下几种类型：
 * 1.Building：建筑POI模型，比如一个建筑物；
 * 2.FLOOR: 楼层POI模型，比如2楼；
 * 3.Location：地点POI模型，比如教室；
 */
public class LocationModel extends DataElement {

    /**
     * Possible values of the type entry; comparison is exact and case-sensitive through equals.
     */
    public static final String BUILDING = "BUILDING";
    public static final String LOCATION = "LOCATION";
    public static final String FLOOR = "FLOOR";
    public static final String PLANARGRAPH = "PLANARGRAPH";

    public static long getPtrAddress(LocationModel object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 位置模型的内存指针
     */
    private Ptr ptr = Ptr.NULLPTR;


    /**
     * Protected, so instances come from subclasses or from newPOI in this package.
     */
    protected LocationModel(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * 获取当前定义的Id参数
     */
    public static final Param<Long> id = new Param<>("id", Long.class);

    /**
     * 获取当前定义的名称参数
     */
    public static final Param<String> name = new Param<>("name", String.class);

    /**
     * 获取当前定义的地址参数
     */
    public static final Param<String> address = new Param<>("address", String.class);

    /**
     * 获取父级的信息
     */
    public static final Param<Long> parent = new Param<>("parent", Long.class);

    /**
     * 获取当前信息的类型
     */
    public static final Param<String> type = new Param<>("type", String.class);

    /**
     * 显示参数
     */
    public static final Param<String> display = new Param<>("display", String.class);

    /**
     * 当前分组ID
     */
    public static final Param<Long> category = new Param<>("category", Long.class);

    @Override
    public String toString() {
        // Reads the native name entry on every call instead of caching it.
        return name.get(this);
    }

    @Override
    public int destructor() {
        // The base teardown runs before this wrapper's raw handle is cleared.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
}
