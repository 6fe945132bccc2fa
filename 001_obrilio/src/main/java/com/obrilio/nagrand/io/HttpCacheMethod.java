/*
 * Native handle whose own Ptr is registered as a child of the Ref's Ptr. index records that
 * child's position, and getPtrAddress finds the child again through getChild(index).
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * http 请求的缓存方法
 */
public class HttpCacheMethod extends Ref {

    private static native long upcast(long ptr);

    private int index;

    public static long getPtrAddress(HttpCacheMethod object) {
        return object.getPtr().getChild(object.index).getPtrAddress();
    }

    protected HttpCacheMethod(long handle, boolean memOwn) {
        super(upcast(handle), memOwn);
        index = PtrProvider.getInstance().createPtr(handle, memOwn, this, this.getPtr());
    }

}
