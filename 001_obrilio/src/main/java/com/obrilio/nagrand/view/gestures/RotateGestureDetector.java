/*
 * Builds on the base detector's two-state routing. The start handler opens a gesture on a second
 * finger if onRotateBegin agrees. The in-progress handler records each two-finger move and reports
 * it, and any lift or cancel calls onRotateEnd and resets.
 */
package com.obrilio.nagrand.view.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation. The gesture begins when a second finger goes down and lasts until a
 * finger is lifted; each move in between is reported to onRotate, which reads the fingers from
 * getEvent().
 */
public class RotateGestureDetector extends BaseGestureDetector {

  public interface OnRotateGestureListener {
    /**
     * @return true to make this event the start of the next step
     */
    boolean onRotate(RotateGestureDetector detector);

    /**
     * @return true to follow the gesture
     */
    boolean onRotateBegin(RotateGestureDetector detector);

    void onRotateEnd(RotateGestureDetector detector);
  }

  /**
   * Follows every rotation and does nothing with it; override what is needed.
   */
  public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
    /**
     * Returning false keeps the first event as the reference, so each step is measured from the
     * start of the gesture.
     */
    @Override
    public boolean onRotate(RotateGestureDetector detector) {
      return false;
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
      return true;
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
    }
  }

  private final OnRotateGestureListener mListener;

  public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
    super(context);
    mListener = listener;
  }

  @Override
  protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
    switch (actionCode) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // Clears leftovers before taking new copies, so nothing from an earlier gesture is kept.
        resetState();
        // Set before updateStateByEvent, so the first mTimeDelta is 0.
        mPrevEvent = MotionEvent.obtain(event);
        updateStateByEvent(event);
        // onRotateBegin is asked only when at least two fingers are down. If it declines, events
        // keep going to the start handler.
        mGestureInProgress = event.getPointerCount() >= 2 && mListener.onRotateBegin(this);
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL:
        resetState();
        break;
    }
  }

  @Override
  protected void handleInProgressEvent(int actionCode, MotionEvent event) {
    switch (actionCode) {
      case MotionEvent.ACTION_MOVE:
        // Moves with fewer than two fingers are ignored and leave the state unchanged.
        if (event.getPointerCount() < 2) {
          break;
        }
        updateStateByEvent(event);
        // True moves the reference to this event, so the next step is measured from here.
        if (mListener.onRotate(this)) {
          mPrevEvent.recycle();
          mPrevEvent = MotionEvent.obtain(event);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL:
        // Called before resetState, so the listener can still read getEvent.
        mListener.onRotateEnd(this);
        resetState();
        break;
    }
  }
}
