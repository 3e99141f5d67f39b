package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swipes the slider: the pictures follow the finger, and on release a move past the threshold
 * scrolls on to the next or previous picture, anything less springs back.
 */
class ImageSliderTouchListener implements View.OnTouchListener {
	private final MyImageSlider slider;
	private float downX;

	ImageSliderTouchListener(MyImageSlider slider) {
		this.slider = slider;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (slider.scroller == null || !slider.scroller.isFinished()) {
			return true;
		}
		int dx = (int) (downX - event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			slider.scrollTo(dx, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dx > slider.threshold && slider.position < slider.adapter.size() - 1) {
				slider.scrollPos = slider.screenWidth;
			} else if (dx < -slider.threshold && slider.position > 0) {
				slider.scrollPos = -slider.screenWidth;
			} else {
				slider.scrollPos = 0;
			}
			slider.scroller.startScroll(slider.getScrollX(), 0, slider.scrollPos - slider.getScrollX(), 0, 300);
			slider.invalidate();
			break;
		}
		return true;
	}
}
