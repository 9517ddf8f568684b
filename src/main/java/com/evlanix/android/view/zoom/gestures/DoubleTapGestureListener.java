package com.evlanix.android.view.zoom.gestures;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evlanix.android.view.zoom.ZoomSimpleView;

/**
 * Turns a double tap into a zoom toggle, or into a reset when the second tap drags.
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

  private final ZoomSimpleView mDraweeView;
  private final PointF mDoubleTapViewPoint = new PointF();
  private boolean mDoubleTapScroll = false;
  private static final int DOUBLE_TAP_SCROLL_THRESHOLD = 20;

  public DoubleTapGestureListener(ZoomSimpleView draweeView) {
    mDraweeView = draweeView;
  }

  @Override
  public boolean onScroll(
      MotionEvent e1,
      MotionEvent e2,
      float distanceX,
      float distanceY) {
    switch (e1.getAction()) {
      default:
        mDraweeView.invalidate();
    }
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    PointF eventPoint = new PointF(e.getX(), e.getY());

    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // We save the down position of the event to check for scroll threshold
        mDoubleTapViewPoint.set(eventPoint);
        break;
      case MotionEvent.ACTION_MOVE:
        // Treat the double tap as a scroll once the pointer moves past the threshold
        mDoubleTapScroll = mDoubleTapScroll || shouldStartDoubleTapScroll(eventPoint);
        break;
      case MotionEvent.ACTION_UP:
        // A double tap that moved past the threshold resets zoom instead of toggling it.
        if (mDoubleTapScroll) {
          mDraweeView.reset();
        } else {
          // default double tap behaviour, toggle between zoomed and initial state
          mDraweeView.onDoubleTap();
        }
        // Cleared on every up so the next double tap starts unflagged.
        mDoubleTapScroll = false;
        break;
    }
    return true;
  }

  /** @return whether a scroll for the view should be started */
  private boolean shouldStartDoubleTapScroll(PointF eventPoint) {
    // Distance is in event coordinates. A move of (12, 16) gives exactly 20, which does not count.
    return Math.hypot(
        eventPoint.x - mDoubleTapViewPoint.x,
        eventPoint.y - mDoubleTapViewPoint.y) > DOUBLE_TAP_SCROLL_THRESHOLD;
  }
}
