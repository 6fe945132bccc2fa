/*
 * Wraps a native typed value. Each constructor, one per Java type, allocates an owned native
 * value, and each typed getter reads it back through the native layer. Ownership and release
 * follow the same pattern as the other wrappers, with delete freeing the native value at most
 * once.
 */
package com.obrilio.nagrand.rtls.pdr;

public class Value {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * Package access lets StringValueMap.get wrap a pointer it receives, with ownership set.
   */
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        pdr_JNI.delete_Value(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Value(int v) {
    this(pdr_JNI.new_Value_int(v), true);
  }

  public Value(String v) {
    this(pdr_JNI.new_Value_string(v), true);
  }

  public Value(long v) {
    this(pdr_JNI.new_Value_long(v), true);
  }

  public Value(float v) {
    this(pdr_JNI.new_Value_float(v), true);
  }

  public Value(double v) {
    this(pdr_JNI.new_Value_double(v), true);
  }

  public Value(boolean v) {
    this(pdr_JNI.new_Value_boolean(v), true);
  }

  /**
   * Each getter forwards the current pointer, which is 0 after delete.
   */
  public int getInt() {
    return pdr_JNI.Value_getInt(swigCPtr);
  }

  public String getString() {
    return pdr_JNI.Value_getString(swigCPtr);
  }

  public long getLong() {
    return pdr_JNI.Value_getLong(swigCPtr);
  }

  public float getFloat() {
    return pdr_JNI.Value_getFloat(swigCPtr);
  }

  public double getDouble() {
    return pdr_JNI.Value_getDouble(swigCPtr);
  }

  public boolean getBoolean() {
    return pdr_JNI.Value_getBoolean(swigCPtr);
  }

}
