/*
 * Wraps a native planar graph loaded from an app asset and arranged in layers, each reached as a
 * FeatureCollection. createPlanarGraph passes the AssetManager and path to native code, and the
 * wrapper owns the result. getFeatures returns a non-owning collection for one layer index, and
 * getLayerCount reports how many layers there are.
 */
package com.obrilio.nagrand.data;

import android.content.Context;
import android.content.res.AssetManager;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * 平面图
 */
public class PlanarGraph extends DataElement {

    public static long getPtrAddress(PlanarGraph object) {
        return object.ptr.getPtrAddress();
    }

    /**
     * 从资源中创建平面图
     * @param context 上下文
     * @param path 资源路径
     * @return 平面图，参数无效时返回null
     */
    public static PlanarGraph createPlanarGraph(Context context, String path) {
        // A null context, a null path or an empty path returns null before any native call.
        if (null == context || null == path || path.equals("")) {
            return null;
        }
        AssetManager am = context.getAssets();
        // The new graph is owned by this wrapper (memOwn true).
        return new PlanarGraph(nCreatePlanarGraph(am, path), true);
    }

    private Ptr ptr = Ptr.NULLPTR;

    protected PlanarGraph(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    public int getLayerCount() {
        return nGetLayerCount(ptr.getPtrAddress());
    }

    public FeatureCollection getFeatures(int index) {
        // The collection is made with memOwn false, so it stays part of this graph's memory.
        return new FeatureCollection(nGetFeatures(ptr.getPtrAddress(), index), false);
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);

    private native static int nGetLayerCount(long ptr);

    private native static long nGetFeatures(long ptr, int index);

    private native static long nCreatePlanarGraph(AssetManager am, String path);
}
