/*
 * LocationModel subtype that LocationList builds for LOCATION entries; it adds only its own
 * raw-address Ptr and upcast step, and FloorModel extends it.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class PlanarGraphModel extends LocationModel {

    public static long getPtrAddress(PlanarGraphModel object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public PlanarGraphModel(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        // The raw address is recorded here, while LocationModel receives the upcast one.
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
