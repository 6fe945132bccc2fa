/*
 * Abstract list over a native data element: size and item lookups go to native code together with
 * the subclass's getPOIType, and newPOI turns each returned address into a typed wrapper.
 * Subclasses supply only the type code and the wrapping, as DataSource does with an anonymous
 * LocationList.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * 数据列表
 *
 * @param <T> 数据元素分类
 */
public abstract class DataList<T> extends DataElement {

    public static long getPtrAddress(DataList<?> object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    protected DataList(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * 列表中元素的个数
     */
    public int getSize() {
        // The type code travels with every call, so a single native function serves every list
        // kind.
        return nGetSize(ptr.getPtrAddress(), getPOIType());
    }

    /**
     * 返回第 index 个元素，它不拥有内存
     */
    public T getPOI(int index) {
        // nGetPOI returns the raw address and the subclass's newPOI picks the wrapper type; this
        // method does no bounds check on index.
        return newPOI(nGetPOI(ptr.getPtrAddress(), index, getPOIType()));
    }

    /**
     * 元素在原生层的分类
     */
    public abstract int getPOIType();

    /**
     * 把元素地址包装成元素对象
     */
    protected abstract T newPOI(long ptr);

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
    private native static int nGetSize(long ptr, int poiType);
    private native static long nGetPOI(long ptr, int index, int poiType);
}
