/*
 * Holds a pointer to a native acceleration sample built from three axis values and a stamp; the
 * public constructor allocates it and marks the wrapper as its owner.
 */
package com.obrilio.nagrand.rtls.pdr;

public class AccelerationSignalPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected AccelerationSignalPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(AccelerationSignalPair obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native sample only when this wrapper owns it, then zeroes the pointer so any later
   * call, including the one from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pdr_JNI.delete_AccelerationSignalPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AccelerationSignalPair(double x, double y, double z, long stamp) {
    this(pdr_JNI.new_AccelerationSignalPair(x, y, z, stamp), true);
  }

}
