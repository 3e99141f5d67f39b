package com.soldaren.wallpaper.activity;

import android.view.View;

/** The full-screen pager's back button: closes it. */
class BackClickListener implements View.OnClickListener {
	private final WallpaperActivity activity;

	BackClickListener(WallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
