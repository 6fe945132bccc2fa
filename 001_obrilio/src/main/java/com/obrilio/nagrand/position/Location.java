package com.obrilio.nagrand.position;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;
import com.obrilio.nagrand.data.DataElement;
import com.obrilio.nagrand.data.Element;
import com.obrilio.nagrand.data.Param;
import com.obrilio.nagrand.geos.Point;

/**
 * 功能描述: 定位的核心类
 *
 */
public class Location extends Ref {

    public static long getPtrAddress(Location object){
        return  object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    /**
     * 构造
     */
    public Location(){
        // Passes true, so this wrapper owns the native location it has just created.
        this(new_LocationByCustom('0'),true);
    }

    /**
     * 构造
     *
     * @param ptrAddress
     * @param memOwn
     */
    public Location(long ptrAddress, boolean memOwn) {
        // The base class gets the upcast address, while ptr keeps the raw address that every
        // native call below uses.
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this) ;
    }


    /**
     * 设置.
     *
     * @param point    the point
     * @param dataElement the data element
     */
    public void reset(Point point,Element dataElement){
        this.nResetBygGeometryElement(
            this.ptr.getPtrAddress(),
            Point.getPtrAddress(point),
            Element.getPtrAddress(dataElement)
        );
        // Both pointers are marked as transferred only after the native reset has read their
        // addresses.
        point.getPtr().transferOwner();
        dataElement.getPtr().transferOwner();
    }

    /**
     * 设置
     *
     * @param dataElement the data element
     */
    public void reset(Element dataElement){
        this.nResetByElement(
            this.ptr.getPtrAddress(),
            Element.getPtrAddress(dataElement)
        );
        // Marked as transferred only after the native reset has read its address.
        dataElement.getPtr().transferOwner();
    }

    /**
     * 检测Location的合法性.
     *
     * @return true, 合法 false,不合法
     */
    public boolean checkLocation(){
        return  this.nCheckLocation(this.ptr.getPtrAddress());
    }


    /**
     * 楼层id
     */
    public final static Param<Long> floorId =
        new Param<>("floor_id",Long.class);

    /**
     * 场景(地图)id
     */
    public final static Param<Long> sceneId =
        new Param<>("scene_id",Long.class);

    /**
     * Gets point.
     *
     * @return the point
     */
    public Point getPoint(){
        // The Point is built with memOwn false, so it does not own the native point.
        return new Point(this.nGetPoint(this.ptr.getPtrAddress()),false);
    }

    /**
     * Gets properties.获取Location的参数
     *
     * @return the properties
     */
    public DataElement getProperties(){
        // Built with memOwn false, so the returned element does not own the native properties.
        return new DataElement(this.nGetProperties(this.ptr.getPtrAddress()),false);
    }

    @Override
    public int destructor(){
        super.destructor();
        // Reset after the base destructor so later getPtrAddress calls see NULLPTR instead of the
        // released address.
        this.ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private static native long upcast(long cthis);
    private static native long new_LocationByCustom(char cSign);
    private static native void nResetBygGeometryElement (
        long cThis,
        long cGeometry,
        long cDataElement
    );
    private static native void nResetByElement (
        long cThis,
        long cDataElement
    );
    private static native long nGetPoint(long cThis);
    private static native long nGetProperties(long cThis);
    private static native boolean nCheckLocation( long cThis);
}
