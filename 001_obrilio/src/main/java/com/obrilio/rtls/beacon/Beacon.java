/*
 * Java handle to a native beacon that holds an identity, a floor and a position. The public
 * constructor creates the native object and owns it, and the getters pass the stored pointer to
 * the JNI layer. delete, or finalize, frees the object once, and the base part gets the same
 * object's upcast pointer.
 */
package com.obrilio.rtls.beacon;

/**
 * A beacon of the site: its identity, floor and position, as the algorithm is initialised with.
 */
public class Beacon extends BaseBeacon {
  private transient long swigCPtr;

  protected Beacon(long cPtr, boolean cMemoryOwn) {
    // The base part keeps the pointer in its own type, obtained through the upcast call, while
    // swigCPtr keeps the Beacon one; both name one native object.
    super(rtls_beaconJNI.Beacon_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Beacon obj) {
    // A null wrapper becomes pointer 0 when it is passed to native calls.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native beacon once; the base part then only zeroes its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_Beacon(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Beacon(String uuid, int major, int minor, long floorId, double x, double y) {
    this(rtls_beaconJNI.new_Beacon(uuid, major, minor, floorId, x, y), true);
  }

  public long FloorId() {
    return rtls_beaconJNI.Beacon_FloorId(swigCPtr, this);
  }

  /**
   * Returns a copy of the position that this object owns.
   */
  public Point Position() {
    return new Point(rtls_beaconJNI.Beacon_Position(swigCPtr, this), true);
  }

}
