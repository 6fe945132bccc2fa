/*
 * Wraps a native point: the Geometry base gets the address from upcast, while this class keeps its
 * own Ptr on the given address.
 */
package com.obrilio.nagrand.geos;

import com.obrilio.nagrand.core.Ptr;
import com.obrilio.nagrand.core.PtrProvider;

public class Point extends Geometry {

	public static long getPtrAddress(Point object) {
		return object.ptr.getPtrAddress();
	}
	private static native long new_Point(double x, double y);
	private static native long upcast(long ptrAddress);

	private Ptr ptr = Ptr.NULLPTR;
	/**
	 * Creates the native point from x and y alone through new_Point, and this wrapper owns it.
	 */
	public Point(Coordinate coordinate) {
		this(new_Point(coordinate.getX(), coordinate.getY()), true);
	}

	public Point(final long ptrAddress, final boolean memOwn) {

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
