package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Drags the slider's thumb: while it is held the picture shows its full width and pans with the
 * thumb; on release the thumb returns to the middle and the picture springs back.
 */
class SliderTouchListener implements View.OnTouchListener {
	private final HorizontalSlider slider;
	private float downX;

	SliderTouchListener(HorizontalSlider slider) {
		this.slider = slider;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int range = slider.viewWidth - slider.thumbWidth;
		int center = range / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			if (slider.listener != null) {
				slider.listener.enableFullWidth();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int x = Math.max(0, Math.min(range, center + (int) (event.getRawX() - downX)));
			moveThumb(x);
			if (slider.listener != null) {
				slider.listener.scrollToProgress(x, slider.thumbWidth, slider.viewWidth);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			moveThumb(center);
			if (slider.listener != null) {
				slider.listener.springBack();
			}
			break;
		}
		return true;
	}

	private void moveThumb(int x) {
		slider.thumb.setLayoutParams(new AbsoluteLayout.LayoutParams(slider.thumbWidth, slider.thumbHeight, x,
				(slider.viewHeight - slider.thumbHeight) / 2));
	}
}
