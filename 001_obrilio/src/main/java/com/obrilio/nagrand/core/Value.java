/*
 * Wraps a native variant value. Each constructor allocates a native value of the matching kind,
 * marks it owned and stores it in a holder with this object as destructor target. Getters read the
 * native value through its address, and getType maps the native type code to ValueType. destructor
 * deletes the native value and resets the holder; finalization releases it only while the holder
 * owns it.
 */
package com.obrilio.nagrand.core;

public class Value implements CPPObject {

	enum ValueType {
		NIL(0x00), INT32(0x01), UINT32(0x02), INT64(0x03), UINT64(0x04), FLOAT(
		        0x05), DOUBLE(0x06), BOOL(0x07), STRING(0x08), ARRAY(
		        0x09), MAP(0x0a);

		/**
		 * Linear scan over the codes; an unknown code such as 0x0b falls back to INT32 instead of
		 * failing.
		 */
		public static ValueType getState(int state) {

			for (ValueType rs : ValueType.values()) {
				if (rs.state == state) {
					return rs;
				}
			}
			return INT32;
		}

		int state;

		private ValueType(int state) {
			this.state = state;
		}

	}

	private Ptr ptr;

	public static long getPtrAddress(Value object) {
		return object.ptr.getPtrAddress();
	}

	protected Value(long ptr, boolean memOwn) {
		super();
		this.ptr = PtrProvider.getInstance().createPtr(ptr, memOwn,
				this);
	}

	public Value(int value) {
		this(new_int(value), true);
	}

	public Value(long value) {
		// The sign picks the native kind: -5 becomes new_long(-5, false) and 7 becomes new_long(7,
		// true), so non-negative longs carry the unsigned flag.
		this(value < 0 ? new_long(value, false) : new_long(value, true), true);
	}

	public Value(float value) {
		this(new_float(value), true);
	}

	public Value(double value) {
		this(new_double(value), true);
	}

	public Value(String value) {
		this(new_string(value), true);
	}

	public Value(boolean value) {
		this(new_boolean(value), true);
	}

	public int getInt() {

		return nGetInt(ptr.getPtrAddress());
	}

	public long getLong() {
		return nGetLong(ptr.getPtrAddress());
	}

	public float getFloat() {

		return nGetFloat(ptr.getPtrAddress());
	}

	public double getDouble() {
		return nGetDouble(ptr.getPtrAddress());
	}

	public String getString() {

		return nGetString(ptr.getPtrAddress());
	}

	public boolean getBoolean() {
		return nGetBoolean(ptr.getPtrAddress());
	}

	public ValueType getType() {

		return ValueType.getState(nGetType(ptr.getPtrAddress()));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.obrilio.nagrand.core.CPPObject#getPtr()
	 */
	@Override
	public Ptr getPtr() {

		// Returns NULLPTR when no holder is set.
		return null == ptr ? Ptr.NULLPTR : ptr;
	}

	@Override
	public int destructor() {
		// The native delete runs first, while the address is still held; the reset then drops it.
		delete(getPtr().getPtrAddress());
		this.ptr.reset(Ptr.NULLPTR);
		return 0;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		if (!ptr.isOwner()) {
			return;
		}
		getPtr().release();
	}

	private static native void delete(long ptrAddress);

	private static native long new_int(int value);

	private static native long new_long(long value, boolean isUnsign);

	private static native long new_float(float value);

	private static native long new_double(double value);

	private static native long new_string(String value);

	private static native long new_boolean(boolean value);

	private static native int nGetType(long ptrAddress);

	private static native int nGetInt(long ptrAddress);

	private static native long nGetLong(long ptrAddress);

	private static native float nGetFloat(long ptrAddress);

	private static native double nGetDouble(long ptrAddress);

	private static native String nGetString(long ptrAddress);

	private static native boolean nGetBoolean(long ptrAddress);
}
