/*
 * Wraps a native asynchronous HTTP client created from a root string. Per the class note, results
 * arrive as an event.
 */
package com.obrilio.nagrand.io;

import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * 异步的http请求，请求结果会通过触发一个事件来通知
 *
 */
public class AsyncHttpClient extends Ref {

    private static native long upcast(long ptr);

    private int index;

    public static long getPtrAddress(AsyncHttpClient object) {
        return object.getPtr().getChild(object.index).getPtrAddress();
    }


    public AsyncHttpClient(String root) {
        this(nNewByString(root), true);
    }

    protected AsyncHttpClient(long handle, boolean memOwn) {
        super(upcast(handle), memOwn);
        // Ref keeps the upcast handle, while the raw handle is registered with PtrProvider. The
        // returned index lets getPtrAddress find the raw handle again.
        index = PtrProvider.getInstance().createPtr(handle, memOwn, this, this.getPtr());
    }

    private static native long nNewByString(String root);

}
