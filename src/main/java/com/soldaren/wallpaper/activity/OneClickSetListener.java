package com.soldaren.wallpaper.activity;

import android.view.View;

/** Sets the picture as the (single-screen) wallpaper: the screen's own onSetAsClick. */
class OneClickSetListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	OneClickSetListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.setWallpaperPopup != null) {
			activity.setWallpaperPopup.dismiss();
		}
		activity.onSetAsClick();
	}
}
