/*
 * Wraps a native string-keyed map of Value objects and also keeps each added Value in a Java map.
 * That copy lets clear free the native map together with every Value put into it. get wraps the
 * native lookup result in a new Value that owns its pointer.
 */
package com.obrilio.nagrand.rtls.pdr;

import java.util.HashMap;
import java.util.Map;

public class StringValueMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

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
        pdr_JNI.delete_StringValueMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringValueMap() {
    this(pdr_JNI.new_StringValueMap(), true);
  }

	/**
	 * A repeated key replaces the earlier Value in the Java map, so clear frees only the latest
	 * Value stored under that key.
	 */
	public void add(String key, Value value) {
		pdr_JNI.StringValueMap_add(swigCPtr, key, Value.getCPtr(value));
		maps.put(key, value);
	}

	public Value get(String key) {
		return new Value(pdr_JNI.StringValueMap_get(swigCPtr, key), true);
	}

	/**
	 * Frees the native map first, which leaves this wrapper with a zero pointer, and then frees
	 * each stored Value.
	 */
	public void clear() {
		delete();
		for (Map.Entry<String, Value> entry : maps.entrySet()) {
			entry.getValue().delete();
		}
		maps.clear();
		
	}

	private Map<String, Value> maps;
	
}
