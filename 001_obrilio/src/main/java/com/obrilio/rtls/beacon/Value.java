/*
 * Holds one int, long, float, double, String or boolean in a native value object. Each constructor
 * calls the matching native factory, and each getter reads the value back as the type it names.
 * Getters pass only the pointer, so the native code decides what a getter returns for a value
 * stored as another type.
 */
package com.obrilio.rtls.beacon;

public class Value {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Value(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Value obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Because the ownership flag is cleared before the native free, a Value recorded in a
   * StringValueMap is freed at most once, whichever of clear(), delete() or finalize() runs first.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_Value(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Value(int v) {
    this(rtls_beaconJNI.new_Value_int(v), true);
  }

  public Value(String v) {
    this(rtls_beaconJNI.new_Value_string(v), true);
  }

  public Value(long v) {
    this(rtls_beaconJNI.new_Value_long(v), true);
  }

  public Value(float v) {
    this(rtls_beaconJNI.new_Value_float(v), true);
  }

  public Value(double v) {
    this(rtls_beaconJNI.new_Value_double(v), true);
  }

  public Value(boolean v) {
    this(rtls_beaconJNI.new_Value_boolean(v), true);
  }

  public int getInt() {
    return rtls_beaconJNI.Value_getInt(swigCPtr);
  }

  public String getString() {
    return rtls_beaconJNI.Value_getString(swigCPtr);
  }

  public long getLong() {
    return rtls_beaconJNI.Value_getLong(swigCPtr);
  }

  public float getFloat() {
    return rtls_beaconJNI.Value_getFloat(swigCPtr);
  }

  public double getDouble() {
    return rtls_beaconJNI.Value_getDouble(swigCPtr);
  }

  public boolean getBoolean() {
    return rtls_beaconJNI.Value_getBoolean(swigCPtr);
  }
}
