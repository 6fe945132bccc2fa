/*
 * Wraps a native multipoint under GeometryCollection, so the constructor chain applies this
 * class's upcast and then GeometryCollection's upcast, leaving three Ptrs on the chain.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class MultiPoint extends GeometryCollection {
	public static long getPtrAddress(MultiPoint object) {
		return object.ptr.getPtrAddress();
	}
	private static native long upcast(long ptrAddress);

	private Ptr ptr = Ptr.NULLPTR;

	protected MultiPoint(final long ptrAddress, final boolean memOwn) {

		super(upcast(ptrAddress),
				memOwn);

		ptr = PtrProvider.getInstance().createPtr(ptrAddress, memOwn, this);
	}

	@Override
	public int destructor() {

		// The base chain deletes first; this class's own Ptr is reset afterwards.
		super.destructor();
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}
}
