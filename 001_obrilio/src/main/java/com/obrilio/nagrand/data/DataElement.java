/*
 * Java handle for a native element whose values are looked up by string key; the Ref parent gets
 * the upcast address and this class keeps its own Ptr. nGetElement is package-private, so only
 * this package looks keys up, and it yields 0 when the key is missing.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * 数据元素，其中的值通过 {@link Param} 按键读取
 */
public class DataElement extends Ref {

    public static long getPtrAddress(DataElement object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public DataElement(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);

    /**
     * 返回键对应元素的地址，不存在时为 0
     */
    native static long nGetElement(long ptr, String key);
}
