/*
 * Two-thumb slider for choosing a sub-range between a minimum and a maximum of a Number type.
 * Thumb positions are kept as fractions from 0 to 1 and mapped to real values only when asked. The
 * listener gets the result when a drag ends.
 */
package com.evlanix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar<T extends Number> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private T absoluteMin, absoluteMax;
    /**
     * The touch code keeps normalizedMin no greater than normalizedMax.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Must be called before the bar responds to touches; it also moves both thumbs to the ends.
     */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        resetSelectedValues();
    }

    public void resetSelectedValues() {
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // Linear map, then rounding for whole-number types: min 10, max 20 and fraction 0.25 give
        // 12.5, which is returned as Integer 13. Types not listed come back as Double.
        double value = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        if (absoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        }
        if (absoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        }
        if (absoluteMin instanceof Short) {
            return (T) Short.valueOf((short) Math.round(value));
        }
        if (absoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        return (T) Double.valueOf(value);
    }

    private float toScreen(double normalized) {
        // Inset by one thumb radius so thumbs at 0 and 1 stay fully visible; a width of 220 and a
        // radius of 10 put 0.5 at x 110.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // A width of 0 or less, as before layout, gives 0 instead of a division by it; every other
        // position is clamped into 0..1.
        return width <= 0 ? 0d : Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize((int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(toScreen(normalizedMin), cy, toScreen(normalizedMax), cy, paint);
        canvas.drawCircle(toScreen(normalizedMin), cy, thumbRadius, paint);
        canvas.drawCircle(toScreen(normalizedMax), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (absoluteMin == null || !isEnabled()) {
            return false;
        }
        double value = toNormalized(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged. A tie goes to the max thumb, unless both thumbs sit
                // together and the touch is left of them, so stacked thumbs can still be pulled
                // apart in either direction.
                draggingMin = Math.abs(value - normalizedMin) < Math.abs(value - normalizedMax)
                        || (normalizedMin == normalizedMax && value < normalizedMin);
                getParent().requestDisallowInterceptTouchEvent(true);
            // Down falls through to move, so the chosen thumb jumps to the touch point at once.
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    // Each thumb stops at the other, so they never cross.
                    normalizedMin = Math.min(value, normalizedMax);
                } else {
                    normalizedMax = Math.max(value, normalizedMin);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Values are reported once per gesture, on lift or cancel, and not during the
                // drag.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
        }
        return true;
    }

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }
}
