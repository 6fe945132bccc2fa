/*
 * A button used as a map overlay. It is centred on the screen position it is given and carries a
 * geographic coordinate and a floor id.
 */
package com.obrilio.nagrand.view.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonOverlay extends Button implements OverlayCell {

    public long mFloorId;

    private double[] coordinate;

    public ButtonOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonOverlay(Context context) {
        super(context);
    }

    @Override
    public void init(double[] geoCoordinate) {
        // Stores the caller's array itself, not a copy. getGeoCoordinate returns that same array
        // and is null until init is called.
        this.coordinate = geoCoordinate;
    }

    @Override
    public double[] getGeoCoordinate() {
        return coordinate;
    }

    @Override
    public void position(double[] position) {
        // Half the size uses integer division before the float subtraction. Position (200, 300)
        // with a 100×40 button puts its top-left corner at (150, 280).
        setX((float)position[0] - getWidth() / 2);
        setY((float)position[1] - getHeight() / 2);
    }

    @Override
    public long getFloorId(){
        return mFloorId;
    }
}
