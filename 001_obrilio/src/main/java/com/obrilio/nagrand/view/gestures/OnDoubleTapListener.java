/*
 * Lets a caller veto the map's double-tap zoom; DEFAULT always allows it.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * A double tap at a point in view pixels.
 */
public interface OnDoubleTapListener {

  /**
   * @return true to let the map zoom in
   */
  boolean onDoubleTap(MapView mapView, float x, float y);

  /**
   * Keeps the map's own behaviour: a double tap zooms in.
   */
  public static final OnDoubleTapListener DEFAULT = new OnDoubleTapListener() {
    @Override
    public boolean onDoubleTap(MapView mapView, float x, float y) {
      return true;
    }
  };
}
