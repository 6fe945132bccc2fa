/*
 * Wraps a single native value (long, int, string, boolean, float or double) as an Element. Each
 * public constructor asks native code to create the value and passes memOwn true, because the
 * value was made for this object alone. The protected constructor gives Element the upcast address
 * and keeps its own Ptr for the address it received. destructor runs Element's cleanup first, then
 * resets this class's Ptr to NULLPTR.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

/**
 * 基本值元素
 *
 * @param <T> 值类型
 */
public class BasicElement<T> extends Element {

    public static long getPtrAddress(BasicElement<?> object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public BasicElement(long value) {
        this(new_Long(value), true);
    }

    public BasicElement(int value) {
        this(new_Int(value), true);
    }

    public BasicElement(String value) {
        this(new_String(value), true);
    }

    public BasicElement(boolean value) {
        this(new_Boolean(value), true);
    }

    public BasicElement(float value) {
        this(new_Float(value), true);
    }

    public BasicElement(double value) {
        this(new_Double(value), true);
    }

    protected BasicElement(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }

    @Override
    public int destructor() {
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }

    private native static long upcast(long ptr);
    private native static long new_Long(long value);
    private native static long new_Int(int value);
    private native static long new_String(String value);
    private native static long new_Boolean(boolean value);
    private native static long new_Float(float value);
    private native static long new_Double(double value);
}
