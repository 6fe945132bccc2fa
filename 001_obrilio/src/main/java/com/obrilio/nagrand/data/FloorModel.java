/*
 * Wraps a native floor model as a PlanarGraphModel, keeping the raw address in its own Ptr while
 * the parent chain receives the upcast one.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class FloorModel extends PlanarGraphModel {
    public static long getPtrAddress(FloorModel fm) {
        return fm.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public FloorModel(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    /**
     * The trailing underscore is needed because default is a Java keyword; the Param reads the key
     * "default" as a Boolean.
     */
    public final static Param<Boolean> default_ = new Param<Boolean>("default", Boolean.class);

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);

}
