/*
 * Wraps a native map from strings to Value objects, which LocationAlgorithm takes as configuration
 * and returns as its location result. Each Value added from Java is also recorded in maps, so
 * clear() can free those values along with the native map.
 */
package com.obrilio.rtls.beacon;

import java.util.HashMap;
import java.util.Map;

public class StringValueMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  // values added from Java, kept so clear() can free their native memory
  private Map<String, Value> maps;

  protected StringValueMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    maps = new HashMap<String, Value>();
  }

  public static long getCPtr(StringValueMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        rtls_beaconJNI.delete_StringValueMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringValueMap() {
    this(rtls_beaconJNI.new_StringValueMap(), true);
  }

  public void add(String key, Value value) {
    rtls_beaconJNI.StringValueMap_add(swigCPtr, key, Value.getCPtr(value));
    maps.put(key, value);
  }

  public Value get(String key) {
    // Every lookup builds a new Value wrapper that owns the native pointer returned for the key.
    return new Value(rtls_beaconJNI.StringValueMap_get(swigCPtr, key), true);
  }

  public void clear() {
    // The native map is freed and its pointer zeroed first, and then each recorded Value is
    // deleted; adding a key twice keeps only the later Value in maps.
    delete();
    for (Map.Entry<String, Value> entry : maps.entrySet()) {
      Value value = entry.getValue();
      value.delete();
    }
    maps.clear();
  }
}
