/*
 * View pager whose page-change animation length can be set, and which ignores all touch input
 * while it is disabled. The constructor uses reflection to swap ViewPager's private scroller for
 * one that keeps the pager's own interpolator but always uses its stored duration.
 */
package com.evlanix.android.animation;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {
    private DurationScroller scroller;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, scroller);
        } catch (Exception e) {
            // If either field cannot be reached, the error is only printed, scroller stays null
            // and setAnimationDuration does nothing, so the stock animation is kept.
            e.printStackTrace();
        }
    }

    public void setAnimationDuration(int duration) {
        if (scroller != null) {
            scroller.duration = duration;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled pager neither takes touches from its children nor scrolls.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    private static class DurationScroller extends Scroller {
        int duration = 250;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            // The duration ViewPager chooses is replaced by the stored value, which is 250 ms
            // unless it has been changed.
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
