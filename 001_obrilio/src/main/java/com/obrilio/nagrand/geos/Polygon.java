/*
 * Wraps a native polygon: the Geometry base gets the address from upcast, while this class keeps
 * its own Ptr on the given address.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class Polygon extends Geometry {
	public static long getPtrAddress(Polygon object) {
		return object.ptr.getPtrAddress();
	}
	private static native long upcast(long ptrAddress);

	private Ptr ptr = Ptr.NULLPTR;

	protected Polygon(final long ptrAddress, final boolean memOwn) {

		super(upcast(ptrAddress),
				memOwn);

		ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
	}

	@Override
	public int destructor() {

		// The base deletes first; afterwards this class's own Ptr is reset to Ptr.NULLPTR.
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}
}
