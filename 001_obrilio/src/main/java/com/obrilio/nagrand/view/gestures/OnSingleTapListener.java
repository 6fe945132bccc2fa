/*
 * Callback for a confirmed single tap on the map. DEFAULT does nothing, so it can stand in when no
 * listener is set.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

/**
 * A confirmed single tap (not the first half of a double tap), at a point in view pixels.
 */
public interface OnSingleTapListener {

  void onSingleTap(MapView mapView, float x, float y);

  /**
   * No-op listener.
   */
  public static final OnSingleTapListener DEFAULT = new OnSingleTapListener() {
    @Override
    public void onSingleTap(MapView mapView, float x, float y) {
    }
  };
}
