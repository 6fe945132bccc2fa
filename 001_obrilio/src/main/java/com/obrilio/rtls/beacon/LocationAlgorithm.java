/*
 * Drives a native positioning algorithm. It is built from a configuration map, given a beacon
 * context through Initialize, fed orientation samples and vectors of acceleration samples through
 * the two PushSignalPair overloads, and asked by Location for an estimate from location beacons.
 * Each call passes only the native pointers of its arguments, obtained through getCPtr, so those
 * objects must not be deleted before the call.
 */
package com.obrilio.rtls.beacon;

public class LocationAlgorithm {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected LocationAlgorithm(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LocationAlgorithm obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_LocationAlgorithm(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LocationAlgorithm(StringValueMap config) {
    this(rtls_beaconJNI.new_LocationAlgorithm(StringValueMap.getCPtr(config)), true);
  }

  public void Initialize(BeaconVector context) {
    rtls_beaconJNI.LocationAlgorithm_Initialize(swigCPtr, BeaconVector.getCPtr(context));
  }

  /**
   * The map wrapping the result is created with ownership true, so its native memory is freed by
   * its own delete() or finalize().
   */
  public StringValueMap Location(LocationBeaconVector locationBeacons) {
    return new StringValueMap(rtls_beaconJNI.LocationAlgorithm_Location(swigCPtr, LocationBeaconVector.getCPtr(locationBeacons)), true);
  }

  public void PushSignalPair(OrientationSignalPair pair) {
    rtls_beaconJNI.LocationAlgorithm_PushSignalPairbyO(swigCPtr, OrientationSignalPair.getCPtr(pair));
  }

  public void PushSignalPair(AccelerationSignalPairVector vector) {
    rtls_beaconJNI.LocationAlgorithm_PushSignalPairbyAV(swigCPtr, AccelerationSignalPairVector.getCPtr(vector));
  }

}
