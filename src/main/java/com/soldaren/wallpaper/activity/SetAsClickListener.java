package com.soldaren.wallpaper.activity;

import android.view.View;

/** The set-as entrance: opens the popup of the ways to set the picture. */
class SetAsClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	SetAsClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.setWallpaperPopup != null && !activity.setWallpaperPopup.isShowing()) {
			activity.setWallpaperPopup.showAsDropDown(v);
		}
	}
}
