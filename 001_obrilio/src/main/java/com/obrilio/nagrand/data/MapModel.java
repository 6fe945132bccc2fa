/*
 * Wraps a native map record and defines the entries read from it as Param constants: id, poi,
 * display, address and name as scalars, and region and coordinate as nested MapElements.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class MapModel extends DataElement {

    public static long getPtrAddress(MapModel object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public MapModel(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    public static final Param<Long> id = new Param<>("id", Long.class);
    /**
     * Reads the lowercase key "poi" as a Long.
     */
    public static final Param<Long> POI = new Param<>("poi", Long.class);
    public static final Param<String> display = new Param<>("display", String.class);
    public static final Param<String> address = new Param<>("address", String.class);
    public static final Param<String> name = new Param<>("name", String.class);
    /**
     * MapElement-typed Params return a non-owning MapElement built on the entry's address, so
     * nested keys can be read with another Param's get(MapElement).
     */
    public static final Param<MapElement> region = new Param<MapElement>("region", MapElement.class);
    public static final Param<MapElement> coordinate = new Param<MapElement>("coordinate", MapElement.class);

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
}
