/*
 * Wraps a native object built from a FeatureCollection. It lets Java set a height offset on it and
 * read its center coordinate, with every call passing the native address held in ptr.
 */
package com.obrilio.nagrand.view.util;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.FeatureCollection;
import com.obrilio.nagrand.geos.Coordinate;

public class CoordinateOffset extends com.obrilio.nagrand.core.Ref {

    public static long getPtrAddress(CoordinateOffset object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    /**
     * {CoordinateOffset构造函数}
     *
     * @param featureCollection 空间FeatureCollection
     */
    public CoordinateOffset(FeatureCollection featureCollection) {
        // Creates the native object from the collection's native address and marks it as owned by
        // this instance.
        this(CoordinateOffset.nNew(FeatureCollection.getPtrAddress(featureCollection)), true);
    }

    /**
     * {内部使用}
     */
    public CoordinateOffset(long ptrAddress, boolean memOwn) {
        // The superclass gets the address as returned by upcast, while ptr keeps the raw address
        // that the methods below use.
        super(CoordinateOffset.upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * {HeightOffset 用于调整坐标的高度}
     *
     * @param height 高度值
     */
    public void setHeightOffset(double height) {
        nSetHeightOffset(ptr.getPtrAddress(), height);
    }

    /**
     * {获取空间FeatureCollection的中心坐标}
     *
     * @return 中心坐标对象
     */
    public Coordinate getCenter() {
        return nGetCenter(ptr.getPtrAddress());
    }

    /**
     * destructor
     */
    @Override
    public int destructor() {
        super.destructor();
        // Resets ptr after the superclass destructor, so later calls pass the NULLPTR address
        // rather than the released one.
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long ptrAddress);

    private static native long nNew(long ptrAddress);

    private static native void nSetHeightOffset(long ptrAddress, double height);

    private static native Coordinate nGetCenter(long ptrAddress);

}
