/*
 * Subclasses decide when a gesture starts and ends; this class routes each touch event by state
 * and owns the two kept MotionEvent copies. Both copies come from MotionEvent.obtain and are
 * recycled here. Subclasses therefore assign mPrevEvent from obtain and must clear it through
 * resetState rather than dropping the reference.
 */
package com.obrilio.nagrand.view.gestures;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Common part of the map's own gesture detectors. A detector waits for its gesture to start
 * (handleStartProgressEvent) and then follows it (handleInProgressEvent) until it ends. It keeps
 * a copy of the event that began the current step (mPrevEvent), of the latest event (mCurrEvent)
 * and the time between the two (mTimeDelta).
 */
public abstract class BaseGestureDetector {

  protected final Context mContext;

  protected boolean mGestureInProgress;

  protected MotionEvent mPrevEvent;

  protected MotionEvent mCurrEvent;

  /**
   * Milliseconds from mPrevEvent to mCurrEvent, set by updateStateByEvent.
   */
  protected long mTimeDelta;

  public BaseGestureDetector(Context context) {
    mContext = context;
  }

  /**
   * Hands the event to the start or the in-progress handler, by the masked action code, so a
   * pointer index in the action does not matter.
   */
  public boolean onTouchEvent(MotionEvent event) {
    // Masking drops the pointer index bits, so ACTION_POINTER_DOWN for any finger compares equal
    // to the constant.
    int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
    if (mGestureInProgress) {
      handleInProgressEvent(actionCode, event);
    } else {
      handleStartProgressEvent(actionCode, event);
    }
    // Always true, so the detector claims every event it is given.
    return true;
  }

  protected abstract void handleStartProgressEvent(int actionCode, MotionEvent event);

  protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

  /**
   * Keeps a copy of curr as the latest event and measures the time since mPrevEvent (0 when
   * there is none).
   */
  protected void updateStateByEvent(MotionEvent curr) {
    // The old copy is recycled before it is replaced, which returns it to the event pool.
    if (mCurrEvent != null) {
      mCurrEvent.recycle();
    }
    mCurrEvent = MotionEvent.obtain(curr);
    // Example: mPrevEvent at 1000 ms and curr at 1016 ms give 16.
    mTimeDelta = mPrevEvent == null ? 0 : curr.getEventTime() - mPrevEvent.getEventTime();
  }

  /**
   * Forgets both events and leaves the gesture.
   */
  protected void resetState() {
    if (mPrevEvent != null) {
      mPrevEvent.recycle();
      mPrevEvent = null;
    }
    if (mCurrEvent != null) {
      mCurrEvent.recycle();
      mCurrEvent = null;
    }
    mGestureInProgress = false;
  }

  /**
   * The latest event of the gesture, for the listener to read the pointers from. Null when no
   * gesture is under way.
   */
  public MotionEvent getEvent() {
    return mCurrEvent;
  }
}
