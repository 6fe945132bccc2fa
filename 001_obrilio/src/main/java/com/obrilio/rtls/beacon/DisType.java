/*
 * Enumeration of three constants whose int values match a native enum, with each constant drawing
 * the next number from the counter swigNext. A_B, A_C and B_C therefore get 0, 1 and 2 in
 * declaration order.
 */
package com.obrilio.rtls.beacon;

public final class DisType {
  public final static DisType A_B = new DisType("A_B");
  public final static DisType A_C = new DisType("A_C");
  public final static DisType B_C = new DisType("B_C");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Indexes directly when the value equals its position, as with 0 to 2 here, and otherwise scans
   * every constant; an unknown value such as 3 throws IllegalArgumentException.
   */
  public static DisType swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DisType.class + " with value " + swigValue);
  }

  private DisType(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DisType(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private DisType(String swigName, DisType swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static DisType[] swigValues = { A_B, A_C, B_C };
  /**
   * Static initialisers run in textual order, so the constants have already taken 0, 1 and 2 from
   * this field's default zero before this line resets it to 0.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
