package com.obrilio.nagrand.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * Features returned from here are wrapped with ownership false and point into the collection's
 * memory. It is parcelled within the process only, as its native address.
 */
public class FeatureCollection extends DataElement implements Parcelable {

    private Ptr ptr;

    public static long getPtrAddress(FeatureCollection fc) {
        return fc.ptr.getPtrAddress();
    }

    /**
     * A new empty collection named name, owned by this wrapper.
     */
    public FeatureCollection(String name) {
        this(new_FeatureCollection(name), true);
    }

    public FeatureCollection(long ptrAddress, boolean memOwn) {
        // The base gets the upcast address, while this wrapper's Ptr keeps the raw collection
        // address.
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    public Feature getFeature(long id) {
        return new Feature(nGetFeature(ptr.getPtrAddress(), id), false);
    }

    /**
     * An int argument selects this index overload. A long such as 5L selects the id lookup above.
     */
    public Feature getFeature(int index) {
        return new Feature(nGetFeatureByIndex(ptr.getPtrAddress(), index), false);
    }

    public int getSize() {
        return nSize(ptr.getPtrAddress());
    }

    public Feature getFirstFeature() {
        return new Feature(nGetFirstFeature(ptr.getPtrAddress()), false);
    }

    public Feature getEedFeature() {
        return new Feature(nGetEndFeature(ptr.getPtrAddress()), false);
    }

    public String getName() {
        return nGetName(ptr.getPtrAddress());
    }

    /**
     * Adds the feature to the collection; its ownership stays where it was.
     */
    public void addFeature(Feature feature) {
        nAddFeature(ptr.getPtrAddress(), Feature.getPtrAddress(feature));
    }

    @Override
    public int destructor() {
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ptr.getPtrAddress());
    }

    /** The collection read back holds a reference of its own. */
    public static final Parcelable.Creator<FeatureCollection> CREATOR = new Parcelable.Creator<FeatureCollection>() {
        @Override
        public FeatureCollection createFromParcel(Parcel source) {
            FeatureCollection collection = new FeatureCollection(source.readLong(), false);
            collection.obtain();
            return collection;
        }

        @Override
        public FeatureCollection[] newArray(int size) {
            return new FeatureCollection[size];
        }
    };
    private native static long upcast(long ptr);
    private native static long new_FeatureCollection(String name);
    private native static void nAddFeature(long ptr, long feature);
    private native static long nGetFeature(long ptr, long id);
    private native static long nGetFeatureByIndex(long ptr, int i);
    private native static long nGetFirstFeature(long ptr);
    private native static long nGetEndFeature(long ptr);
    private native static int nSize(long ptr);
    private native static String nGetName(long ptr);
}
