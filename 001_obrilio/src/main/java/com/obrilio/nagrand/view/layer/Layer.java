/*
 * Base Java handle for a native map layer, created by name or wrapped around an existing address.
 * The constructor passes the upcast address to Ref and registers the given address as this class's
 * child in the shared Ptr. getName and getPtrAddress read that child, and destructor resets it to
 * NULLPTR after Ref's teardown.
 */
package com.obrilio.nagrand.view.layer;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;
import com.obrilio.nagrand.core.Ref;

public class Layer extends Ref {

	public static long getPtrAddress(Layer object) {
		return object.getPtr().getChild(object.index).getPtrAddress();
	}

	private static native long upcast(long ptrAddress);

	private static native long new_Layer(String name);

	private static native String nGetName(long p);

	private final int index;

	/**
	 * Layer构造函数
	 * 
	 * @param name
	 *            只是图层的一个标识
	 */
	public Layer(String name) {
		this(new_Layer(name), true);
	}

	public Layer(final long ptrAddress, final boolean memOwn) {
		super(upcast(ptrAddress), memOwn);
		this.index = PtrProvider.getInstance().createPtr(ptrAddress, memOwn,
				this, this.getPtr());
	}

	public String getName() {
		return nGetName(this.getPtr().getChild(this.index).getPtrAddress());
	}

	@Override
	public int destructor() {
		super.destructor();
		this.getPtr().getChild(this.index).reset(Ptr.NULLPTR);
		return 0;
	}

}
