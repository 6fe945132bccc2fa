/*
 * Same flow as the rotation detector, but the gesture opens only if isSideBySide accepts the
 * fingers when the second one lands and onShoveBegin agrees. Once started, moves are not filtered
 * by finger count. Any lift or cancel calls onShoveEnd and resets.
 */
package com.obrilio.nagrand.view.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two fingers side by side pushed up or down together (to tilt the map). Whether it is a shove is
 * decided when the second finger goes down: the line between the two fingers must lie within
 * MAX_ANGLE degrees of the horizontal. Each move until a finger is lifted is reported to onShove,
 * which reads the fingers from getEvent().
 */
public class ShoveGestureDetector extends BaseGestureDetector {

  /**
   * In degrees, compared with the angle that isSideBySide computes.
   */
  private static final double MAX_ANGLE = 20;

  public interface OnShoveGestureListener {
    /**
     * @return true to make this event the start of the next step
     */
    boolean onShove(ShoveGestureDetector detector);

    /**
     * @return true to follow the gesture
     */
    boolean onShoveBegin(ShoveGestureDetector detector);

    void onShoveEnd(ShoveGestureDetector detector);
  }

  /**
   * Follows every shove and does nothing with it; override what is needed.
   */
  public static class SimpleOnShoveGestureListener implements OnShoveGestureListener {
    @Override
    public boolean onShove(ShoveGestureDetector detector) {
      // False keeps the start event as the reference, so each step is measured from where the
      // shove began.
      return false;
    }

    @Override
    public boolean onShoveBegin(ShoveGestureDetector detector) {
      return true;
    }

    @Override
    public void onShoveEnd(ShoveGestureDetector detector) {
    }
  }

  private final OnShoveGestureListener mListener;

  public ShoveGestureDetector(Context context, OnShoveGestureListener listener) {
    super(context);
    mListener = listener;
  }

  @Override
  protected void handleStartProgressEvent(int actionCode, MotionEvent event) {
    switch (actionCode) {
      case MotionEvent.ACTION_POINTER_DOWN:
        // Earlier copies are recycled first. mPrevEvent is set before updateStateByEvent, so the
        // first time delta is 0.
        resetState();
        mPrevEvent = MotionEvent.obtain(event);
        updateStateByEvent(event);
        // Short-circuits, so onShoveBegin is asked only when the fingers qualify.
        mGestureInProgress = isSideBySide(event) && mListener.onShoveBegin(this);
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
        updateStateByEvent(event);
        // True moves the reference to this event.
        if (mListener.onShove(this)) {
          mPrevEvent.recycle();
          mPrevEvent = MotionEvent.obtain(event);
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_CANCEL:
        // Called before resetState, so getEvent still holds the last event.
        mListener.onShoveEnd(this);
        resetState();
        break;
    }
  }

  /**
   * Exactly two fingers whose connecting line is near horizontal.
   */
  private boolean isSideBySide(MotionEvent event) {
    // A third finger disqualifies the gesture.
    if (event.getPointerCount() != 2) {
      return false;
    }
    double dx = Math.abs(event.getX(1) - event.getX(0));
    double dy = Math.abs(event.getY(1) - event.getY(0));
    // Example: fingers at (100, 500) and (300, 560) give about 16.7 degrees, a shove; at (300,
    // 600) the angle is about 26.6, not a shove. Absolute differences keep the angle between 0 and
    // 90.
    return Math.toDegrees(Math.atan2(dy, dx)) <= MAX_ANGLE;
  }
}
