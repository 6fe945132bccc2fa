/*
 * Declares the native entry points behind every wrapper here, passing and returning native objects
 * as long pointers. The static block loads the nagrand-pdr library when the class is first
 * initialized, and that load throws UnsatisfiedLinkError if the library cannot be found.
 */
package com.obrilio.nagrand.rtls.pdr;

public class pdr_JNI {
	/**
	 * Client entry points: the first returns a new client pointer, and the rest take that pointer
	 * as cPtr.
	 */
	public final static native long new_Clinet();

	public final static native void delete_Client(long cPtr);

	public final static native void Client_Initialize(long cPtr, double x,
			double y, long time);

	/**
	 * Orientation samples and acceleration vectors go through separate entry points, each given
	 * the raw pointer of its wrapper.
	 */
	public final static native void Client_PushSignalPairbyO(long cPtr,
			long orientationSignalPair);

	public final static native void Client_PushSignalPairbyAV(long cPtr,
			long accelerationSignalPairVector);

	/**
	 * Takes the pointer of the map holding the input coordinates and returns a pointer that the
	 * caller wraps as a map.
	 */
	public final static native long Client_ThirdPartyLocate(long cPtr, long map);

	public final static native long new_AccelerationSignalPair(double x,
			double y, double z, long time);

	public final static native void delete_AccelerationSignalPair(long cPtr);

	public final static native long new_OrientationSignalPair(double azimuth,
			double pitch, double roll, long time);

	public final static native void delete_OrientationSignalPair(long cPtr);

	/**
	 * Every vector call carries the element type id given to new_Vector, such as 3 for
	 * acceleration samples.
	 */
	public final static native long new_Vector(int type);

	public final static native void delete_Vector(long cPtr, int type);

	public final static native long Vector_get(long cPtr, int index, int type);

	public final static native void Vector_add(long cPtr, long dp, int type);

	public final static native int Vector_getSize(long cPtr, int type);

	public final static native void Vector_clear(long cPtr, int type);

	/**
	 * One constructor per primitive type and one for String, each returning a pointer owned by the
	 * Value wrapper that requested it.
	 */
	public final static native long new_Value_int(int v);

	public final static native long new_Value_long(long v);

	public final static native long new_Value_float(float v);

	public final static native long new_Value_double(double v);

	public final static native long new_Value_string(String v);

	public final static native long new_Value_boolean(boolean v);

	public final static native void delete_Value(long cPtr);

	public final static native int Value_getInt(long cPtr);

	public final static native long Value_getLong(long cPtr);

	public final static native double Value_getDouble(long cPtr);

	public final static native float Value_getFloat(long cPtr);

	public final static native String Value_getString(long cPtr);

	public final static native boolean Value_getBoolean(long cPtr);

	public final static native long new_StringValueMap();

	public final static native void delete_StringValueMap(long cPtr);

	/**
	 * Stores the value pointer under key k; the get entry point returns a pointer that
	 * StringValueMap wraps as owned.
	 */
	public final static native void StringValueMap_add(long cPtr, String k,
			long v);

	public final static native long StringValueMap_get(long cPtr, String k);

	static {
		System.loadLibrary("nagrand-pdr");
	}

}
