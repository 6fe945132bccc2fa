/*
 * Java handle to a native 2D point. Constructors create a native point this object owns, either
 * empty, from x and y, or copied from another point. The accessors and setters pass the pointer to
 * native calls, and delete frees the point once, then zeroes the pointer so later calls do
 * nothing.
 */
package com.obrilio.rtls.beacon;

public class Point {
  private transient long swigCPtr;
  /**
   * False for wrappers over points owned elsewhere; delete then only forgets the pointer and frees
   * nothing.
   */
  protected transient boolean swigCMemOwn;

  protected Point(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Protected, unlike Beacon's, so only this package and subclasses can turn a point into its raw
   * pointer; null gives 0.
   */
  protected static long getCPtr(Point obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Idempotent: the first call with ownership frees the point, and any later call finds swigCPtr
   * at 0 and returns.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_Point(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Point() {
    this(rtls_beaconJNI.new_Point__SWIG_0(), true);
  }

  public Point(double x, double y) {
    this(rtls_beaconJNI.new_Point__SWIG_1(x, y), true);
  }

  /**
   * Copies the other point into a new native point owned by this object.
   */
  public Point(Point other) {
    this(rtls_beaconJNI.new_Point__SWIG_2(Point.getCPtr(other), other), true);
  }

  public double X() {
    return rtls_beaconJNI.Point_X(swigCPtr, this);
  }

  public double Y() {
    return rtls_beaconJNI.Point_Y(swigCPtr, this);
  }

  public void SetX(double x) {
    rtls_beaconJNI.Point_SetX(swigCPtr, this, x);
  }

  public void SetY(double y) {
    rtls_beaconJNI.Point_SetY(swigCPtr, this, y);
  }

}
