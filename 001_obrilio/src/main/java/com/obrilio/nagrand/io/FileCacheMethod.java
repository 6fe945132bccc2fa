/*
 * Wraps a native file-based cache strategy for the cached HTTP client. The constructor creates the
 * native object for a folder and makes sure that folder exists on disk. remove and removeAll purge
 * cache entries through native calls on this class's own registered handle.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;

import java.io.File;

public class FileCacheMethod extends HttpCacheMethod {

    private static native long upcast(long ptr);

    private int index;

    public static long getPtrAddress(FileCacheMethod object) {
        return object.getPtr().getChild(object.index).getPtrAddress();
    }


    public FileCacheMethod(String cacheFolder) {
        this(nNewByString(cacheFolder), true);
        // Absent parent folders are created too; an existing folder is left as it is.
        File f = new File(cacheFolder);
        if (!f.exists()) {
            f.mkdirs();
        }
    }

    protected FileCacheMethod(long handle, boolean memOwn) {
        super(upcast(handle), memOwn);
        index = PtrProvider.getInstance().createPtr(handle, memOwn, this, this.getPtr());
    }

    private static native long nNewByString(String url);

    /**
     * 移除该缓存方法中传入时间以前的所有缓存
     * 此方法需要自行调用
     *
     * @param time
     */
    public void remove(long time) {
        // The cutoff is passed to native code unchanged.
        nRemoveByTime(this.getPtr().getChild(index).getPtrAddress(), time);
    }

    private static native void nRemoveByTime(long ptr, long time);

    /**
     * 移除该缓存方法中的所有缓存文件
     */
    public void removeAll() {
        nRemoveAll(this.getPtr().getChild(index).getPtrAddress());
    }

    private static native void nRemoveAll(long ptr);

}
