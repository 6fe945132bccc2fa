/*
 * Callbacks around a zoom on a MapView. preZoom and postZoom receive the focus point, and onZoom
 * is told whether it zooms in. DEFAULT ignores all three.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

public interface OnZoomListener {

  void preZoom(MapView mapView, float focusX, float focusY);

  void onZoom(MapView mapView, boolean zoomin);

  void postZoom(MapView mapView, float focusX, float focusY);


  public static final OnZoomListener DEFAULT = new OnZoomListener() {

    @Override
    public void preZoom(MapView mapView, float focusX, float focusY) {
    }

    @Override
    public void onZoom(MapView mapView, boolean zoomin) {
    }

    @Override
    public void postZoom(MapView mapView, float focusX, float focusY) {

    }
  };

}
