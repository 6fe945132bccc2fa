/*
 * Typed reader over one native element: each getter passes the stored address to the native getter
 * for its type, so any check that the element really has that type happens in native code. The Ref
 * parent receives the upcast address, this class keeps a Ptr to the original one, and destructor
 * resets that Ptr after Ref's cleanup.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

/**
 * 数据元素，基本值与映射表的超类
 */
public class Element extends Ref {

    public static long getPtrAddress(Element object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    /**
     * Subclasses such as BasicElement call this with an address they have already upcast, so each
     * level of the hierarchy holds its own Ptr.
     */
    public Element(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    public long getLong() {
        return nGetLong(ptr.getPtrAddress());
    }

    public int getInt() {
        return nGetInt(ptr.getPtrAddress());
    }

    public float getFloat() {
        return nGetFloat(ptr.getPtrAddress());
    }

    public double getDouble() {
        return nGetDouble(ptr.getPtrAddress());
    }

    public boolean getBoolean() {
        return nGetBoolean(ptr.getPtrAddress());
    }

    public String getString() {
        return nGetString(ptr.getPtrAddress());
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
    private native static long nGetLong(long ptr);
    private native static int nGetInt(long ptr);
    private native static float nGetFloat(long ptr);
    private native static double nGetDouble(long ptr);
    private native static boolean nGetBoolean(long ptr);
    private native static String nGetString(long ptr);
}
