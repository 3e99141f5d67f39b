package com.soldaren.wallpaper.activity;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the set-wallpaper popup outside its buttons closes it. */
class PopupTouchListener implements View.OnTouchListener {
	private final FullScreenPicActivity activity;

	PopupTouchListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.setWallpaperPopup != null && activity.setWallpaperPopup.isShowing()) {
			activity.setWallpaperPopup.dismiss();
		}
		return false;
	}
}
