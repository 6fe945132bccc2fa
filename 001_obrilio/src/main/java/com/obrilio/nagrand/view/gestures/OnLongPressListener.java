/*
 * Callback for a long press on the map, with a no-op DEFAULT that can stand in when no listener is
 * set.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * A long press at a point in view pixels.
 */
public interface OnLongPressListener {

  void onLongPress(MapView mapView, float x, float y);

  /**
   * No-op listener.
   */
  public static final OnLongPressListener DEFAULT = new OnLongPressListener() {
    @Override
    public void onLongPress(MapView mapView, float x, float y) {
    }
  };
}
