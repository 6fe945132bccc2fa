/*
 * Abstract DataList of LocationModel entries that turns each native element address into the most
 * specific wrapper its type entry names. It keeps the raw list address in its own Ptr and gives
 * DataList the upcast one.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * 元素为{@link LocationModel}的{@link DataList}
 */
public abstract class LocationList extends DataList<LocationModel> {

    private Ptr ptr;

    public static long getPtrAddress(LocationList object) {
        return object.ptr.getPtrAddress();
    }

    protected LocationList(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    @Override
    protected LocationModel newPOI(long ptr) {
        LocationModel lm = new LocationModel(ptr, false);
        String t = LocationModel.type.get(lm);
        if (LocationModel.BUILDING.equals(t)) {
            return new BuildingModel(ptr, false);
        } else if (LocationModel.LOCATION.equals(t)) {
            return new PlanarGraphModel(ptr, false);
        } else if (LocationModel.FLOOR.equals(t)) {
            return new FloorModel(ptr, false);
        } else {
            return lm;
        }
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
}
