/*
 * Pairs a native Point position with a distance, and exposes both as getter and setter pairs that
 * read and write the native object through JNI.
 */
package com.obrilio.rtls.beacon;

public class LocationInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LocationInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LocationInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_LocationInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LocationInfo(Point _point, double _distance) {
    // Both the Point's pointer and the Point object go to the native constructor; a null point
    // gives a zero pointer.
    this(rtls_beaconJNI.new_LocationInfo(Point.getCPtr(_point), _point, _distance), true);
  }

  public void setPosition(Point value) {
    rtls_beaconJNI.LocationInfo_position_set(swigCPtr, this, Point.getCPtr(value), value);
  }

  public Point getPosition() {
    // The Point is wrapped with ownership false, so deleting it leaves this object's position
    // alone; a zero pointer yields null.
    long cPtr = rtls_beaconJNI.LocationInfo_position_get(swigCPtr, this);
    return (cPtr == 0) ? null : new Point(cPtr, false);
  }

  public void setDistance(double value) {
    rtls_beaconJNI.LocationInfo_distance_set(swigCPtr, this, value);
  }

  public double getDistance() {
    return rtls_beaconJNI.LocationInfo_distance_get(swigCPtr, this);
  }

}
