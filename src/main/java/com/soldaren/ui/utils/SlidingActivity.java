/*
 * Base activity that detects horizontal swipes anywhere in the window by watching each touch in
 * dispatchTouchEvent before normal delivery. Movement is fed to a VelocityTracker from down to up;
 * on up, a swipe counts when horizontal distance exceeds vertical distance and horizontal speed
 * exceeds a density-scaled threshold, then onSwipeRight or onSwipeLeft runs. Every event still
 * goes to super, so views under the finger receive it too.
 */
package com.soldaren.ui.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.soldaren.ringtone.kernel.Logger;

public abstract class SlidingActivity extends BaseFragmentActivity {

	// minimum horizontal swipe speed, in dp per second
	private static final int SWIPE_THRESHOLD_DP = 400;

	private float downX;
	private float downY;
	private float upX;
	private float upY;
	private int minSpeedPx;

	private VelocityTracker velocityTracker;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float densityDpi = displayMetrics.density;
		// Converts the dp threshold to pixels: density 2.0 gives 800 px/s, density 3.0 gives 1200
		// px/s.
		minSpeedPx = (int) (SWIPE_THRESHOLD_DP * densityDpi);
	}

	abstract public void onSwipeRight();

	abstract public void onSwipeLeft();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		trackMovement(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getRawX();
				downY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				upX = ev.getRawX();
				upY = ev.getRawY();
				// Raw screen coordinates are used, so scrolling or moving views do not shift the
				// distances.
				int distanceX = (int) (upX - downX);
				int distanceY = (int) (upY - downY);
				int speedX = getVelocityX();

				Logger.d("slide", "distanceX:" + distanceX + ", distanceY:" + distanceY);
				Logger.d("slide","speedX:"+ speedX +", minSpeed:"+minSpeedPx);
				// Example: distanceX -300, distanceY 50 and speed 900 with threshold 800 passes
				// both tests, and the negative distance calls onSwipeLeft.
				if (Math.abs(distanceX) > Math.abs(distanceY) && speedX > minSpeedPx) {
					if (distanceX > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
				}

				// The tracker is recycled after each gesture; trackMovement obtains a new one on
				// the next event.
				releaseVelocityTracker();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void trackMovement(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void releaseVelocityTracker() {
		velocityTracker.recycle();
		velocityTracker = null;
	}

	// speed in px per second
	private int getVelocityX() {
		// Units of 1000 give pixels per second; the sign is dropped because direction comes from
		// distanceX.
		velocityTracker.computeCurrentVelocity(1000);
		int speed = (int) velocityTracker.getXVelocity();
		return Math.abs(speed);
	}
}
