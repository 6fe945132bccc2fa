package com.obrilio.rtls.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic base for native vectors whose element kind is the int type passed to every native call.
 * Subclasses supply newT to wrap an element pointer, cast to get an element's pointer, and delete
 * to free an element. add() records each element in cells so that clear() can free those objects
 * after the native vector is emptied.
 */
public abstract class Vector<T> {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  // elements added from Java, kept so clear() can free them
  private List<T> cells;
  // element kind, passed to every native call
  private int type;

  protected Vector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Vector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_Vector(swigCPtr, type);
      }
      swigCPtr = 0;
    }
  }

  public int getSize() {
    return rtls_beaconJNI.Vector_getSize(swigCPtr, type);
  }

  public Vector(int type) {
    this(rtls_beaconJNI.new_Vector(type), true);
    this.type = type;
    this.cells = new ArrayList<T>();
  }

  public T get(int index) {
    // The element is wrapped with ownership false, so deleting the returned object does not free
    // the element still held in the vector.
    return newT(rtls_beaconJNI.Vector_get(swigCPtr, index, type), false);
  }

  public void add(T t) {
    rtls_beaconJNI.Vector_add(swigCPtr, cast(t), type);
    cells.add(t);
  }

  public void clear() {
    rtls_beaconJNI.Vector_clear(swigCPtr, type);
    for (T t : cells) {
      delete(t);
    }
    cells.clear();
  }

  protected abstract T newT(long cPtr, boolean cMemoryOwn);

  protected abstract long cast(T t);

  protected abstract void delete(T t);
}
