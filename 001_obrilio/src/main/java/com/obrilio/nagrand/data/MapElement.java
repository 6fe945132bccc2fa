/*
 * Wraps a native string-keyed map of Element values. addElement passes the value's address to
 * native code and then calls transferOwner on its Ptr, so the map takes the value over. getElement
 * returns a new non-owning Element that points at the map's entry.
 */
package com.obrilio.nagrand.data;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class MapElement extends Element {

    public static long getPtrAddress(MapElement object) {
        return object.ptr.getPtrAddress();
    }

    private Ptr ptr = Ptr.NULLPTR;

    public MapElement() {
        // The no-argument form creates an empty native map that this wrapper owns.
        this(new_MapElement(), true);
    }

    protected MapElement(long ptrAddress, boolean memOwn) {
        super(upcast(ptrAddress), memOwn);
        this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
    }
    /**
     * 添加元素
     *
     * @param key 键
     * @param value 元素
     */
    public void addElement(String key, Element value) {
        nAddElement(ptr.getPtrAddress(), key, Element.getPtrAddress(value));
        //转移元素所有权
        value.getPtr().transferOwner();
    }

    /**
     * 返回对应的元素
     *
     * @param key 键
     * @return 对应的元素
     */
    public Element getElement(String key) {
        // Each call makes a new Element wrapper with ownership false, so two lookups of the same
        // key give distinct Java objects for one native entry.
        return new Element(nGetElement(ptr.getPtrAddress(), key), false);
    }

    @Override
    public int destructor() {
        // The base Element teardown runs before this handle is cleared.
        super.destructor();
        ptr.reset(Ptr.NULLPTR);
        return 0;
    }
    private native static long upcast(long ptr);
    private native static long new_MapElement();
    private native static void nAddElement(long ptr, String key, long value);
    private native static long nGetElement(long ptr, String key);
}
