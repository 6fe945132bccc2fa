/*
 * Java handle for a native building: the LocationModel parent receives the upcast address, while
 * this class keeps a Ptr to the address it was given. destructor resets that Ptr only after the
 * parent's cleanup has run.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * Location lists create this when the type param is "BUILDING".
 */
public class BuildingModel extends LocationModel {

    public static long getPtrAddress(BuildingModel object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public BuildingModel(long ptrAddress, boolean memOwn) {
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
}
