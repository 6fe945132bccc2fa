/*
 * Abstract DataList that adds paging figures read from native code: the start index of this page,
 * the number of entries in it and the total across all pages. Each query passes this list's raw
 * address together with getPOIType() from DataList.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * 分页列表
 *
 * @param <T> 数据元素分类
 * 此类为抽象类
 */
public abstract class PagingList<T> extends DataList<T> {

    public static long getPtrAddress(PagingList object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    protected PagingList(long ptrAddress, boolean memOwn) {
        super(ptrAddress, memOwn);
        // Keeps the address exactly as given, alongside the base class's handle, with the same
        // memOwn flag.
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * 在整个分页列表中当前列表的开始序号
     *
     * @return 开始的序号
     */
    public int getStart() {
        return nGetStart(ptr.getPtrAddress(), getPOIType());
    }

    /**
     * 返回与请求相一致的实体个数
     *
     * @return 实体个数
     */
    public int getCount() {
        return nGetCount(ptr.getPtrAddress(), getPOIType());
    }

    /**
     * 返回所有的实体个数
     *
     * @return 实体个数
     */
    public int getTotal() {
        return nGetTotal(ptr.getPtrAddress(), getPOIType());
    }

    @Override
    public int destructor() {
        // DataList is torn down before the paging handle is cleared.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    // 获取当前列表POI的开始值
    private native static int nGetStart(long ptr, int poiType);
    // 获取当前列表POI的实体对象个数
    private native static int nGetCount(long ptr, int poiType);
    // 获取当前列表POI的实体对象总个数
    private native static int nGetTotal(long ptr, int poiType);
}
