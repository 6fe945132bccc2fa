/*
 * Holds a pointer to a native orientation sample made of azimuth, pitch, roll and a stamp, and
 * allocates, owns and frees that memory the same way as the acceleration wrapper.
 */
package com.obrilio.nagrand.rtls.pdr;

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

  /**
   * Synchronized, and the ownership flag is cleared before the native free, so a second call from
   * finalize or another thread cannot free the sample twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pdr_JNI.delete_OrientationSignalPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public OrientationSignalPair(double azimuth, double pitch, double roll, long stamp) {
    this(pdr_JNI.new_OrientationSignalPair(azimuth, pitch, roll, stamp), true);
  }

}
