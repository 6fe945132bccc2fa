/*
 * JNI entry points into the native nagrand library, which is loaded once when the class
 * initializes; most methods take native object addresses as long values.
 */
package com.obrilio.nagrand;

import com.obrilio.nagrand.core.Types;

public class NAGNative {
    static {
        System.loadLibrary("nagrand");
    }


    static public native void initMapViewRect(long addrPtr,long addrRect);

    static public native Types.Point getWordPositionFromScreen(long addrPtr,double x, double y);

    static public native void test_draw(long ptrAddress);

    static public native void test_timer();

    static public native void test_interface(long ptrAddress,long f);

}
