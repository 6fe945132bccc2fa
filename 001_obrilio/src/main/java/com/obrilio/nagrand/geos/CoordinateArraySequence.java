/*
 * Wraps a native coordinate sequence: the CoordinateSequence base gets the address returned by
 * upcast, while this class keeps its own Ptr on the address it was given.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class CoordinateArraySequence extends CoordinateSequence {
	public static long getPtrAddress(CoordinateArraySequence object) {
		return object.ptr.getPtrAddress();
	}

	private static native long upcast(long ptrAddress);

	private Ptr ptr = Ptr.NULLPTR;

	public CoordinateArraySequence(final long ptrAddress, final boolean memOwn) {

		super(upcast(ptrAddress),
				memOwn);

		ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
	}

	@Override
	public int destructor() {

		// The base destructor deletes through the base address; only after that is this class's
		// own Ptr reset to Ptr.NULLPTR.
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}
}
