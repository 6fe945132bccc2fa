/*
 * Typed form of the native Vector for AccelerationSignalPair. It supplies how to wrap a native
 * pointer, how to get the pointer back from a wrapper and how to free an element.
 */
package com.obrilio.rtls.beacon;

/**
 * Native vector of acceleration samples, identified to native code by element type id 3.
 */
public class AccelerationSignalPairVector extends Vector<AccelerationSignalPair> {

  public AccelerationSignalPairVector() {
    // element type id passed to the native vector
    super(3);
  }

  /**
   * Vector.get passes false here, so wrappers read back never free their element.
   */
  @Override
  protected AccelerationSignalPair newT(long cPtr, boolean cMemoryOwn) {
    return new AccelerationSignalPair(cPtr, cMemoryOwn);
  }

  @Override
  protected long cast(AccelerationSignalPair t) {
    return AccelerationSignalPair.getCPtr(t);
  }

  @Override
  protected void delete(AccelerationSignalPair t) {
    t.delete();
  }

}
