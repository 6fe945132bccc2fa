/*
 * Holds a native beacon built from a uuid, major and minor, and reads those fields and a key back
 * through JNI calls that pass both the pointer and this object. Objects made with the public
 * constructor own the native memory and free it once in delete(), which finalize() also calls.
 */
package com.obrilio.rtls.beacon;

public class BaseBeacon {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected BaseBeacon(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BaseBeacon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_BaseBeacon(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public BaseBeacon(String uuid, int major, int minor) {
    this(rtls_beaconJNI.new_BaseBeacon(uuid, major, minor), true);
  }

  /**
   * The key is computed on the native side; after delete() this and every other accessor passes a
   * zero pointer.
   */
  public long Key() {
    return rtls_beaconJNI.BaseBeacon_Key(swigCPtr, this);
  }

  public String Uuid() {
    return rtls_beaconJNI.BaseBeacon_Uuid(swigCPtr, this);
  }

  public int Major() {
    return rtls_beaconJNI.BaseBeacon_Major(swigCPtr, this);
  }

  public int Minor() {
    return rtls_beaconJNI.BaseBeacon_Minor(swigCPtr, this);
  }

}
