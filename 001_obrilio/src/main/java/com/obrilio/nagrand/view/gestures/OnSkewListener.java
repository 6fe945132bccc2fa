/*
 * Callbacks for the start, each step and the end of a skew gesture on a MapView, each given the
 * angle. DEFAULT does nothing and serves where no listener is wanted.
 */
package com.obrilio.nagrand.view.gestures;

import com.obrilio.nagrand.view.MapView;

public interface OnSkewListener {

  void onSkewBegin(MapView mapView, double angle);

  void onSkew(MapView mapView, double angle);

  void onSkewEnd(MapView mapView, double angle);

  public static final OnSkewListener DEFAULT = new OnSkewListener() {
    @Override
    public void onSkewBegin(MapView mapView, double angle) {
    }

    @Override
    public void onSkew(MapView mapView, double angle) {
    }

    @Override
    public void onSkewEnd(MapView mapView, double angle) {
    }
  };
}
