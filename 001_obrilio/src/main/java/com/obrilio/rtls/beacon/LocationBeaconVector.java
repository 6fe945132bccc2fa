/*
 * Binds the generic Vector to LocationBeacon. It wraps native element pointers, unwraps a wrapper
 * to its pointer, and frees an element through the wrapper's delete, which acts only when that
 * wrapper owns it.
 */
package com.obrilio.rtls.beacon;

/**
 * Native vector of beacons heard in one ranging pass, identified to native code by element type id 2.
 */
public class LocationBeaconVector extends Vector<LocationBeacon> {

  public LocationBeaconVector() {
    // element type id passed to the native vector
    super(2);
  }

  /**
   * Vector.get passes false here, so wrappers read back never free their element.
   */
  @Override
  protected LocationBeacon newT(long cPtr, boolean cMemoryOwn) {
    return new LocationBeacon(cPtr, cMemoryOwn);
  }

  @Override
  protected long cast(LocationBeacon t) {
    return LocationBeacon.getCPtr(t);
  }

  @Override
  protected void delete(LocationBeacon t) {
    t.delete();
  }

}
