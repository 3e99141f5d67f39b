package com.soldaren.wallpaper.activity;

import android.view.View;

/** Adds the picture to my wallpapers or takes it out: the screen's own onFavorateClick. */
class FavorateClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	FavorateClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onFavorateClick();
	}
}
