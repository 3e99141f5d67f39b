package com.soldaren.wallpaper.activity;

import android.view.View;

/** Puts the picture on the lock screen: the screen's own onLockScreenClick. */
class LockScreenClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	LockScreenClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setWallpaperPopup.dismiss();
		activity.onLockScreenClick();
	}
}
