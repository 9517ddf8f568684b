/*
 * Pinch and double-tap zoom for an image view: touch events feed a scale detector and a gesture
 * detector, which update a shared Matrix and scale value, and onDraw applies that matrix before
 * the superclass draws. Zoom stays at or above 1, because any pinch that would drop below it
 * resets the matrix instead.
 */
package com.evlanix.android.view.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evlanix.android.view.ImageViewFresco;
import com.evlanix.android.view.zoom.gestures.DoubleTapGestureListener;

public class ZoomSimpleView extends ImageViewFresco {

  private ScaleGestureDetector mScaleDetector;
  private GestureDetector mGestureDetector;
  private float mCurrentScale = 1.0f;
  private float mMidX;
  private float mMidY;
  /**
   * Holds the product of every postScale since the last reset; reset returns it to identity.
   */
  private Matrix mCurrentMatrix;

  public ZoomSimpleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public ZoomSimpleView(Context context) {
    this(context, null);
  }

  public ZoomSimpleView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void init() {
    ScaleGestureDetector.SimpleOnScaleGestureListener listener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float newScale = mCurrentScale * scaleFactor;
        // For example, at scale 2 a pinch factor of 0.4 gives 0.8, so the view resets rather than
        // zooming out below 1.
        if (newScale > 1) {
          // The pivot is filled in on first zoom, after layout has given the view a size, and then
          // stays fixed.
          if (mMidX == 0) {
            mMidX = getWidth() / 2.0f;
          }
          if (mMidY == 0) {
            mMidY = getHeight() / 2.0f;
          }
          mCurrentScale = newScale;
          mCurrentMatrix.postScale(scaleFactor, scaleFactor, mMidX, mMidY);
          invalidate();
        } else {
          float scaleForReset = 1f / mCurrentScale;
          reset();
        }
        return true;
      }
    };

    mScaleDetector = new ScaleGestureDetector(getContext(), listener);
    mCurrentMatrix = new Matrix();
    mGestureDetector = new GestureDetector(getContext(), new DoubleTapGestureListener(this));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Saving and restoring keeps the zoom matrix from affecting later drawing on the same canvas.
    int count = canvas.save();
    canvas.concat(mCurrentMatrix);
    super.onDraw(canvas);
    canvas.restoreToCount(count);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    mScaleDetector.onTouchEvent(event);
    mGestureDetector.onTouchEvent(event);
    // Returning true consumes every event so both detectors see the whole gesture.
    return true;
  }
  
  public void reset() {
    mCurrentMatrix.reset();
    mCurrentScale = 1.0f;
    invalidate();
  }

  /**
   * Toggles between the two states: a zoomed view resets, and an unzoomed view at scale 1 becomes
   * scale 3 about the pivot.
   */
  public void onDoubleTap() {
    if (mCurrentScale > 1) {
      reset();
    } else {
      float multiplier = 3.0f;
      float newScale = mCurrentScale * multiplier;
      if (newScale > 1) {
        if (mMidX == 0) {
          mMidX = getWidth() / 2.0f;
        }
        if (mMidY == 0) {
          mMidY = getHeight() / 2.0f;
        }
        mCurrentScale = newScale;
        mCurrentMatrix.postScale(multiplier, multiplier, mMidX, mMidY);
        invalidate();
      }
    }
  }

}
