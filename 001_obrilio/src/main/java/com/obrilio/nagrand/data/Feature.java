/*
 * Wraps a native feature, which is a geometry paired with an element of properties. It holds two
 * handles to one native object: the base class gets the address converted by upcast, and ptr keeps
 * the raw address that every native call here uses. The constructor and setProperties first pass
 * the given objects' addresses to native code and then call transferOwner on those objects' Ptr,
 * so each address is read before its ownership moves. Builder collects scalar values into one
 * MapElement and pairs it with a geometry to create a feature.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.geos.Geometry;
import com.obrilio.nagrand.geos.GeometryFactory;

/**
 * A feature wrapper keeps its own Ptr next to the DataElement base pointer. The base gets the
 * upcast address, this Ptr the raw one, both with the same ownership flag.
 */
public class Feature extends DataElement {

    /**
     * Returns the raw feature address, not the upcast one held by DataElement, so pass this to
     * native functions that expect a feature.
     */
    public static long getPtrAddress(Feature object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * Raw feature handle; the constructor replaces it, and destructor sets it back to NULLPTR.
     */
    private Ptr ptr = Ptr.NULLPTR;

    public Feature(Geometry geometry, Element elm) {
        // The native feature is created inside this(...) before transferOwner runs, so the
        // addresses of geometry and elm are read while their wrappers still hold them; the new
        // wrapper owns the feature (memOwn true).
        this(new_FeaturebyGeometry(Geometry.getPtrAddress(geometry), Element.getPtrAddress(elm)), true);
        // 转移所有权
        geometry.getPtr().transferOwner();
        elm.getPtr().transferOwner();
    }

    public Feature(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        // The base class is built from the upcast address first; this Ptr then records the raw
        // address with the same memOwn flag and this wrapper.
        ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    public Coordinate getCentroid() {
        return nGetCentroid(ptr.getPtrAddress());
    }

    public Coordinate getTextureCentroid() {
        return nGetTextureCentroid(ptr.getPtrAddress());
    }

    public Geometry getGeometry() {
        // The raw geometry address is cast with castGeometyPtr before wrapping, and the wrapper is
        // made with ownership false, so it does not own the feature's geometry.
        return GeometryFactory.createGeometryByPtr(
                GeometryFactory.castGeometyPtr(nGetGeometry(ptr.getPtrAddress())), false);
    }

    /**
     * Sets the property key to elm; the feature takes over elm's ownership.
     */
    public void setProperties(String key, Element elm) {
        // Native code receives elm's address first; only then does elm's Ptr hand over ownership.
        nSetProperties(ptr.getPtrAddress(), key, Element.getPtrAddress(elm));
        // 转移所有权
        elm.getPtr().transferOwner();
    }

    /**
     * Reads the "planar_graph" entry as a Long, e.g. planar_graph.get(feature).
     */
    public final static Param<Long> planar_graph = new Param<Long>("planar_graph", Long.class);

    @Override
    public int destructor() {
        // The base wrapper is torn down first, then this raw handle is cleared.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    /**
     * Converts a raw feature address into the base-class address that the DataElement constructor
     * takes.
     */
    private native static long upcast(long ptr);
    private native static long new_FeaturebyGeometry(long ptr, long elm);
    private native static Coordinate nGetCentroid(long ptr);
    private native static long nGetGeometry(long ptr);
    private native static Coordinate nGetTextureCentroid(long ptr);
    private native static void nSetProperties(long ptr, String key, long elm);

    /**
     * Every add wraps its value in a new BasicElement stored under its key in one shared
     * MapElement; build passes that map and the geometry to the Feature constructor.
     */
    public static class Builder {
        private MapElement mapElement;
        private Geometry geometry;

        public Builder() {
            // Leaves geometry null, so addGeometry must be called before build, because build
            // dereferences the geometry.
            this(null);
        }

        public Builder(Geometry geometry) {
            mapElement = new MapElement();
            this.geometry = geometry;
        }
        public Builder add(String key, long value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, String value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, boolean value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, float value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder add(String key, double value) {
            add(key, new BasicElement(value));
            return this;
        }

        public Builder addGeometry(Geometry.Builder builder) {
            // Builds the geometry immediately and replaces any geometry set before.
            this.geometry = builder.build();
            return this;
        }

        private void add(String key, BasicElement basicElement) {
            // addElement calls transferOwner on the new BasicElement, so the map takes it over.
            mapElement.addElement(key, basicElement);
        }

        public Feature build() {
            return new Feature(geometry, mapElement);
        }
    }
}
