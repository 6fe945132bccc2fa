/*
 * Java handle to a native beacon heard during ranging, with a reading and a distance that can both
 * be changed in place. Constructors create a native object this wrapper owns, either from values
 * or as a copy of another wrapper. delete, or finalize, frees it once, then the base clears its
 * own pointer.
 */
package com.obrilio.rtls.beacon;

/**
 * A beacon heard in one ranging pass, with its signal strength and estimated distance.
 */
public class LocationBeacon extends BaseBeacon {
  private transient long swigCPtr;

  protected LocationBeacon(long cPtr, boolean cMemoryOwn) {
    super(rtls_beaconJNI.LocationBeacon_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LocationBeacon obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that finalize and an explicit call cannot both free the object; ownership is
   * cleared before the native delete runs.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_LocationBeacon(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public LocationBeacon(String uuid, long major, long minor, long rssi, double distance) {
    this(rtls_beaconJNI.new_LocationBeacon__SWIG_0(uuid, major, minor, rssi, distance), true);
  }

  public LocationBeacon(LocationBeacon other) {
    // Builds a new native beacon from other's and owns it, so this wrapper's delete frees only the
    // copy and never other's object.
    this(rtls_beaconJNI.new_LocationBeacon__SWIG_1(LocationBeacon.getCPtr(other), other), true);
  }

  public int Rssi() {
    return rtls_beaconJNI.LocationBeacon_Rssi(swigCPtr, this);
  }

  public void SetRssi(int rssi) {
    rtls_beaconJNI.LocationBeacon_SetRssi(swigCPtr, this, rssi);
  }

  public double Distance() {
    return rtls_beaconJNI.LocationBeacon_Distance(swigCPtr, this);
  }

  public void SetDistance(double distance) {
    rtls_beaconJNI.LocationBeacon_SetDistance(swigCPtr, this, distance);
  }

}
