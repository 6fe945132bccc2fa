/*
 * Declares the native functions behind every wrapper class and loads the rtls-beacon library when
 * the class is first initialised. Native objects travel as long pointers. Instance functions take
 * the object's pointer and often the Java object as well. Each new_ function returns a pointer
 * that the caller wraps and later releases with the matching delete_ function.
 */
package com.obrilio.rtls.beacon;

public class rtls_beaconJNI {
  static {
    // If the library is not found, loadLibrary throws UnsatisfiedLinkError, which surfaces at the
    // first wrapper call that touches this class.
    System.loadLibrary("rtls-beacon");
  }

  /**
   * Point has three native constructors: one with no arguments, one from two doubles, and one
   * taking another Point's pointer and object.
   */
  public final static native long new_Point__SWIG_0();
  public final static native long new_Point__SWIG_1(double x, double y);
  public final static native long new_Point__SWIG_2(long jarg1, Point jarg2);
  public final static native void delete_Point(long jarg1);
  public final static native double Point_X(long jarg1, Point jarg2);
  public final static native double Point_Y(long jarg1, Point jarg2);
  public final static native void Point_SetX(long jarg1, Point jarg2, double jarg3);
  public final static native void Point_SetY(long jarg1, Point jarg2, double jarg3);
  /**
   * The LocationInfo constructor and its position setter take the Point's pointer together with
   * the Point object.
   */
  public final static native long new_LocationInfo(long jarg1, Point jarg2, double jarg3);
  public final static native void delete_LocationInfo(long jarg1);
  public final static native void LocationInfo_position_set(long jarg1, LocationInfo jarg2, long jarg3, Point jarg4);
  public final static native long LocationInfo_position_get(long jarg1, LocationInfo jarg2);
  public final static native void LocationInfo_distance_set(long jarg1, LocationInfo jarg2, double jarg3);
  public final static native double LocationInfo_distance_get(long jarg1, LocationInfo jarg2);
  public final static native long new_BaseBeacon(String jarg1, int jarg2, int jarg3);
  public final static native void delete_BaseBeacon(long jarg1);
  public final static native long BaseBeacon_Key(long jarg1, BaseBeacon jarg2);
  public final static native String BaseBeacon_Uuid(long jarg1, BaseBeacon jarg2);
  public final static native int BaseBeacon_Major(long jarg1, BaseBeacon jarg2);
  public final static native int BaseBeacon_Minor(long jarg1, BaseBeacon jarg2);
  /**
   * LocationBeacon has one constructor from a string, three longs and a double, and one from
   * another LocationBeacon; its Rssi and Distance each have a getter and a setter.
   */
  public final static native long new_LocationBeacon__SWIG_0(String jarg1, long jarg2, long jarg3, long jarg4, double jarg5);
  public final static native long new_LocationBeacon__SWIG_1(long jarg1, LocationBeacon jarg2);
  public final static native void delete_LocationBeacon(long jarg1);
  public final static native int LocationBeacon_Rssi(long jarg1, LocationBeacon jarg2);
  public final static native void LocationBeacon_SetRssi(long jarg1, LocationBeacon jarg2, int jarg3);
  public final static native double LocationBeacon_Distance(long jarg1, LocationBeacon jarg2);
  public final static native void LocationBeacon_SetDistance(long jarg1, LocationBeacon jarg2, double jarg3);
  public final static native long new_Beacon(String jarg1, int jarg2, int jarg3, long jarg4, double jarg5, double jarg6);
  public final static native void delete_Beacon(long jarg1);
  public final static native long Beacon_FloorId(long jarg1, Beacon jarg2);
  public final static native long Beacon_Position(long jarg1, Beacon jarg2);
  /**
   * Each upcast turns a derived object's pointer into the pointer of its parent class.
   */
  public final static native long LocationBeacon_SWIGUpcast(long jarg1);
  public final static native long Beacon_SWIGUpcast(long jarg1);
  /**
   * Value getters take only the pointer, with no Java object.
   */
  public final static native long new_Value_int(int jarg1);
  public final static native long new_Value_long(long jarg1);
  public final static native long new_Value_float(float jarg1);
  public final static native long new_Value_double(double jarg1);
  public final static native long new_Value_string(String jarg1);
  public final static native long new_Value_boolean(boolean jarg1);
  public final static native void delete_Value(long jarg1);
  public final static native int Value_getInt(long jarg1);
  public final static native long Value_getLong(long jarg1);
  public final static native double Value_getDouble(long jarg1);
  public final static native float Value_getFloat(long jarg1);
  public final static native String Value_getString(long jarg1);
  public final static native boolean Value_getBoolean(long jarg1);
  /**
   * Every Vector function ends with the element-kind int that Vector keeps in its type field.
   */
  public final static native long new_Vector(int jarg1);
  public final static native void delete_Vector(long jarg1, int jarg2);
  public final static native long Vector_get(long jarg1, int jarg2, int jarg3);
  public final static native void Vector_add(long jarg1, long jarg2, int jarg3);
  public final static native int Vector_getSize(long jarg1, int jarg2);
  public final static native void Vector_clear(long jarg1, int jarg2);
  public final static native long new_StringValueMap();
  public final static native void delete_StringValueMap(long jarg1);
  public final static native void StringValueMap_add(long jarg1, String jarg2, long jarg3);
  public final static native long StringValueMap_get(long jarg1, String jarg2);
  /**
   * LocationAlgorithm is built from a StringValueMap pointer, and Location returns the pointer of
   * a new map. The two push functions take either one orientation sample or a vector of
   * acceleration samples.
   */
  public final static native long new_LocationAlgorithm(long jarg1);
  public final static native void delete_LocationAlgorithm(long jarg1);
  public final static native void LocationAlgorithm_Initialize(long jarg1, long jarg2);
  public final static native long LocationAlgorithm_Location(long jarg1, long jarg2);
  public final static native void LocationAlgorithm_PushSignalPairbyO(long jarg1, long jarg2);
  public final static native void LocationAlgorithm_PushSignalPairbyAV(long jarg1, long jarg2);
  /**
   * Both signal-pair constructors take three doubles and a long stamp.
   */
  public final static native long new_AccelerationSignalPair(double jarg1, double jarg2, double jarg3, long jarg4);
  public final static native void delete_AccelerationSignalPair(long jarg1);
  public final static native long new_OrientationSignalPair(double jarg1, double jarg2, double jarg3, long jarg4);
  public final static native void delete_OrientationSignalPair(long jarg1);
}
