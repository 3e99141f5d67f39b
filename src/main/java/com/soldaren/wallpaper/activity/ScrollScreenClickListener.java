package com.soldaren.wallpaper.activity;

import android.view.View;

/** Sets the picture as a scrolling wallpaper: the screen's own onScrollSetClick. */
class ScrollScreenClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	ScrollScreenClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setWallpaperPopup.dismiss();
		activity.onScrollSetClick();
	}
}
