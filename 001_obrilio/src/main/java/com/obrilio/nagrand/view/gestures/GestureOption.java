/*
 * Plain integer codes for kinds of gesture, running from 0 to 7. They are not bit flags, since
 * MOVE | ZOOM equals CLICK.
 */
package com.obrilio.nagrand.view.gestures;

public interface GestureOption {

    public static final int NO_OPTIONS = 0;

    public static final int MOVE = 1;

    public static final int ZOOM = 2;

    public static final int CLICK = 3;

    public static final int SKEW = 4;

    public static final int ROTATE = 5;

    public static final int DOUBLE_CLICK = 6;

    public static final int LONG_PRESS = 7;
}
