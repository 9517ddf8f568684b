/*
 * Turns raw touches on a view into three gestures, a left or right horizontal swipe or a click,
 * and forwards each to an optional ScrollLayoutCallback. ACTION_DOWN stores the start time and
 * position, and the following UP or CANCEL is measured against them, so they must reach the same
 * listener in that order. Screen density comes from the activity's resources, read once in the
 * constructor. With no callback set, gestures are still detected but go nowhere.
 */
package com.evlanix.android.listener;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class ScrollViewTouchListener implements View.OnTouchListener {
	
	/**
	 * Swipe threshold in dp; dptopx turns it into pixels, e.g. 32px at density 2.
	 */
	private static final int SWIPE_DIS = 16; 
	private long pressStartTime;
	private float downX;
	private float downY;
	private float upX;
	private float upY;
	/**
	 * Largest movement, in dp, that still counts as a click; compared with the dp value from
	 * distance.
	 */
	private static final int TOUCH_DIS = 20;
	/**
	 * A click must end within this many milliseconds of the press.
	 */
	private static final int MAX_CLICK_DURATION = 1000;

	private Activity activity=null; 
	private Resources r = null;
	private ScrollLayoutCallback callback=null;
	
	public ScrollViewTouchListener(Activity act) {
		this.activity = act;
		r = this.activity.getResources();
    }
		

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isEventHandled = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				pressStartTime = System.currentTimeMillis();
				downX = event.getX();
				downY = event.getY();
				// Returning true for DOWN keeps the later UP coming to this listener.
				isEventHandled = true;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				upX = event.getX();
				upY = event.getY();
	
				// Only horizontal travel decides a swipe, and a positive value means the finger
				// moved left. For example, down at 200 and up at 150 gives 50, above 32px at
				// density 2, so it counts as right-to-left.
				float deltaX = downX - upX;
		
				if(Math.abs(deltaX) > dptopx(SWIPE_DIS)){
					if (deltaX > 0) { 
						onRightToLeftSwipe();
						isEventHandled = true;
					} else if(deltaX < 0){
						onLeftToRightSwipe();
						isEventHandled = true;
					} 
				}
				else {
					// a short press that barely moved counts as a click
					if (System.currentTimeMillis() - pressStartTime < MAX_CLICK_DURATION && distance(downX, downY, upX, upY) < TOUCH_DIS) {
						onClick();
						isEventHandled = true;
					}
				}
				break;
			}	
		}
	
		// False for MOVE and for an UP that is neither a swipe nor a click.
		return isEventHandled;
	}
	
	/**
	 * The pixel distance is converted to dp before it is compared. At density 2, a 10px move
	 * returns 5, which is below TOUCH_DIS.
	 */
	private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return distanceInPx / r.getDisplayMetrics().density;
    }
	
	public void onRightToLeftSwipe() {
		if(callback!=null) callback.onRightToLeftSwipe();
	}
	
	public void onLeftToRightSwipe() {
		if(callback!=null) callback.onLeftToRightSwipe();
	}
	
	public void onClick() {
		if(callback!=null) callback.onclick();
	}
	
	public float dptopx(float dp){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
	}

	public void setCallback(ScrollLayoutCallback callback) {
		this.callback = callback;
	}
	
	public interface ScrollLayoutCallback{
		void onRightToLeftSwipe();
		void onLeftToRightSwipe();
		void onclick();
	}
}
