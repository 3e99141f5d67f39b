package com.soldaren.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the page gives it the focus, so its text fields take typing. */
class WebTouchListener implements View.OnTouchListener {

	WebTouchListener(BdImgActivity activity) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
			v.requestFocus();
		}
		return false;
	}
}
