/*
 * Binds the generic Vector to Beacon. It turns a native element pointer into a Beacon wrapper,
 * turns a Beacon back into its pointer, and frees one through its own delete.
 */
package com.obrilio.rtls.beacon;

/**
 * Native vector of site beacons (the algorithm's context), identified to native code by element type id 1.
 */
public class BeaconVector extends Vector<Beacon> {

  public BeaconVector() {
    // element type id passed to the native vector
    super(1);
  }

  /**
   * Vector.get passes false here, so wrappers read back never free their element.
   */
  @Override
  protected Beacon newT(long cPtr, boolean cMemoryOwn) {
    return new Beacon(cPtr, cMemoryOwn);
  }

  @Override
  protected long cast(Beacon t) {
    return Beacon.getCPtr(t);
  }

  @Override
  protected void delete(Beacon t) {
    // Frees the native beacon only if this wrapper owns it.
    t.delete();
  }

}
