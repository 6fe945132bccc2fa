/*
 * Adds a swappable cache strategy to the asynchronous HTTP client. A native client is created from
 * a URL, and reset hands it the native address of an HttpCacheMethod.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;

/**
 * 具有缓存功能的异步请求
 */
public class CacheAsyncHttpClient extends AsyncHttpClient {

    private static native long upcast(long ptr);

    private int index;

    public static long getPtrAddress(CacheAsyncHttpClient object) {
        return object.getPtr().getChild(object.index).getPtrAddress();
    }


    public CacheAsyncHttpClient(String url) {
        this(nNewByString(url), true);
    }

    protected CacheAsyncHttpClient(long handle, boolean memOwn) {
        super(upcast(handle), memOwn);
        // AsyncHttpClient registers the upcast handle under its own index. This level registers
        // the raw handle, which is the one nReset receives.
        index = PtrProvider.getInstance().createPtr(handle, memOwn, this, this.getPtr());
    }

    /**
     * 设置缓存方法
     * @param cacheMethod
     */
    public void reset(HttpCacheMethod cacheMethod) {
        nReset(this.getPtr().getChild(index).getPtrAddress(), HttpCacheMethod.getPtrAddress(cacheMethod));
    }

    private static native void nReset(long ptr, long cacheMethodPtr);

    private static native long nNewByString(String url);

}
