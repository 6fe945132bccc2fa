/*
 * Wraps a native region record whose code (Long) and name (String) entries are read through
 * Params. Like the other models, it keeps the raw address in its own Ptr and passes the upcast
 * address to DataElement.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * 区域模型
 */
public class RegionModel extends DataElement {

    private Ptr ptr;

    public static long getPtrAddress(RegionModel object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 区域模型的构造方法
     *
     * @param ptrAddress 指针地址
     * @param memOwn     是否拥有权
     */
    public RegionModel(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * 获取编码参数
     */
    public static final Param<Long> code = new Param<>("code", Long.class);

    /**
     * 获取名字参数
     */
    public static final Param<String> name = new Param<>("name", String.class);

    @Override
    public int destructor() {
        // DataElement is torn down first, then this raw handle is reset to NULLPTR.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
}
