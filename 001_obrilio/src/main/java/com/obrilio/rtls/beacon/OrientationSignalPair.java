/*
 * Wraps a native orientation sample of azimuth, pitch and roll plus a long stamp.
 * LocationAlgorithm.PushSignalPair receives it by pointer. When this object owns the native
 * memory, delete() frees it once.
 */
package com.obrilio.rtls.beacon;

public class OrientationSignalPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected OrientationSignalPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(OrientationSignalPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_OrientationSignalPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public OrientationSignalPair(double azimuth, double pitch, double roll, long stamp) {
    this(rtls_beaconJNI.new_OrientationSignalPair(azimuth, pitch, roll, stamp), true);
  }

}
