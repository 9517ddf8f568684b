/*
 * ImageView that zooms between 1x and 4x by pinch and pans while zoomed, by editing its own image
 * matrix. The first touch switches to matrix scaling, starting from the current image matrix so
 * the picture does not jump.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF last = new PointF();
    private float scale = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so scale stays between 1 and 4: at scale 3, a pinch factor of 2
                // is cut to 4/3.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // At 1x a parent, such as a pager, may still take the swipe.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning pauses during a pinch, but last is always updated so the next pan starts
                // without a jump.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Pan tracking moves to a pointer that is still down: index 1 if the first pointer
                // lifted, otherwise index 0.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        return true;
    }
}
