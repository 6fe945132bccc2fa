/*
 * Detects a double tap from the stream of touch events and reports it to a listener that can be
 * replaced. The first press is kept in mPrevEvent. A second press within the double-tap timeout
 * keeps that state, while a slower one starts over with the new press. A release fires the
 * listener only when the gap held in mTimeDelta is nonzero and under the timeout.
 */
package com.obrilio.nagrand.view.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DoubleTapDetector extends BaseGestureDetector {

  public interface OnDoubleTapDetectorListener {
    public void onDoubleTap(MotionEvent e);

    /**
     * This listener does nothing, so the field is never null; the setter falls back to it when
     * given null.
     */
    public static final OnDoubleTapDetectorListener Default = new OnDoubleTapDetectorListener() {
      @Override
      public void onDoubleTap(MotionEvent e) {
      }
    };
  }

  private OnDoubleTapDetectorListener listener = OnDoubleTapDetectorListener.Default;

  public DoubleTapDetector(Context context) {
    super(context);
  }

  public void setOnDoubleTapDetectorListener(OnDoubleTapDetectorListener listener) {
    this.listener = listener == null ? OnDoubleTapDetectorListener.Default : listener;
  }

  @Override
  protected void resetState() {
    super.resetState();
    // Zeroing the gap stops the release of the next lone press from firing the listener.
    mTimeDelta = 0;
  }

  @Override
  protected void handleInProgressEvent(int actionCode, MotionEvent event) {

  }

  @Override
  protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
    switch (actionCode) {
      case MotionEvent.ACTION_DOWN:
        if (mPrevEvent == null) {
          mPrevEvent = MotionEvent.obtain(event);
        } else {
          updateStateByEvent(event);
          // With a 300 ms timeout, for example, a second press 400 ms after the first starts over,
          // and the new press becomes the first tap.
          if (mTimeDelta > ViewConfiguration.getDoubleTapTimeout()) {
            resetState();
            mPrevEvent = MotionEvent.obtain(event);
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        // A gap exactly equal to the timeout neither restarts on press nor fires here, so the
        // state is left as it is.
        if (mTimeDelta != 0 && mTimeDelta < ViewConfiguration.getDoubleTapTimeout()) {
          listener.onDoubleTap(event);
          resetState();
        }
        break;
    }
  }
}
