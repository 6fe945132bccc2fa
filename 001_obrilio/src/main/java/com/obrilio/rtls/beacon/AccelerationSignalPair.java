/*
 * Wraps a native acceleration sample of three axis values plus a long stamp, reached through a JNI
 * pointer. An instance built with the public constructor owns its native memory, and delete()
 * releases it.
 */
package com.obrilio.rtls.beacon;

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
   * Clears the ownership flag before the native free and then zeroes the pointer, so later calls,
   * including the one from finalize(), do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_AccelerationSignalPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public AccelerationSignalPair(double _x, double _y, double _z, long _stamp) {
    this(rtls_beaconJNI.new_AccelerationSignalPair(_x, _y, _z, _stamp), true);
  }

}
