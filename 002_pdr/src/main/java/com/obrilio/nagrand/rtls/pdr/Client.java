/*
 * Holds a native client pointer and forwards each call to pdr_JNI with it: the public constructor
 * creates and owns the native object, Initialize, both PushSignalPair overloads and
 * ThirdPartyLocate pass the pointer along, and delete frees it once.
 */
package com.obrilio.nagrand.rtls.pdr;

/**
 * Handle to the native dead-reckoning client, which this object owns.
 */
public class Client {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected Client(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Client obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Ownership is cleared before the native free and the pointer is zeroed after it, so a second
	 * delete, such as the one from finalize, does nothing; a Client made with cMemoryOwn false is
	 * only detached, never freed.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				pdr_JNI.delete_Client(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public Client() {
		this(pdr_JNI.new_Clinet(), true);
	}

	/**
	 * Sets the point the client reckons from.
	 */
	public void Initialize(LocationPair location) {
		pdr_JNI.Client_Initialize(swigCPtr, location.x, location.y,
				location.time);
	}

	public void PushSignalPair(OrientationSignalPair pair) {
		pdr_JNI.Client_PushSignalPairbyO(swigCPtr,
				OrientationSignalPair.getCPtr(pair));
	}

	public void PushSignalPair(AccelerationSignalPairVector vector) {
		pdr_JNI.Client_PushSignalPairbyAV(swigCPtr,
				AccelerationSignalPairVector.getCPtr(vector));
	}

	/**
	 * The returned map owns the native result; the caller deletes it.
	 */
	public StringValueMap ThirdPartyLocate(StringValueMap map) {
		return new StringValueMap(pdr_JNI.Client_ThirdPartyLocate(swigCPtr,
				StringValueMap.getCPtr(map)), true);
	}

}
