/*
 * Wraps a native coordinate sequence held by address in a Ptr. Each accessor passes that address,
 * and an index where needed, to a native method. destructor deletes the native object, and
 * finalize releases the Ptr only when this wrapper was created as owner.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.CPPObject;
import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class CoordinateSequence implements CPPObject {
	public static long getPtrAddress(CoordinateSequence object) {
		return object.ptr.getPtrAddress();
	}
	private native void nDelete(long p);
	private native int nGetSize(long p);
	private native Coordinate nGetCoordinate(long p, int i);
	private native double nGetCoordinateX(long p, int i);
	private native double nGetCoordinateY(long p, int i);
	private Ptr ptr = Ptr.NULLPTR;

	/**
	 * memOwn tells whether this wrapper owns the native sequence and must release it.
	 */
	public CoordinateSequence(final long ptrAddress, final boolean memOwn) {
		this.ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
	}

	public int size() {
		return this.nGetSize(this.ptr.getPtrAddress());
	}

	/**
	 * i goes to native code with no range check here; callers keep it between 0 and size() minus
	 * one.
	 */
	public Coordinate getCoordinate(int i) {
		return this.nGetCoordinate(this.ptr.getPtrAddress(), i);
	}

	public double getX(int i) {
		return this.nGetCoordinateX(this.ptr.getPtrAddress(), i);
	}

	public double getY(int i) {
		return this.nGetCoordinateY(this.ptr.getPtrAddress(), i);
	}

	@Override
	public Ptr getPtr() {
		return this.ptr;
	}

	@Override
	public int destructor() {
		this.nDelete(this.ptr.getPtrAddress());
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		// Wrappers built with memOwn false return here and never release their Ptr.
		if (!this.ptr.isOwner()) {
			return;
		}
		this.getPtr().release();
	}
}
