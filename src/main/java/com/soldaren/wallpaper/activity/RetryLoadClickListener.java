package com.soldaren.wallpaper.activity;

import android.view.View;

/** The load-failed view of a wallpaper list: loads the list again. */
class RetryLoadClickListener implements View.OnClickListener {
	private final WallpaperListFragment fragment;

	RetryLoadClickListener(WallpaperListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.wallpaperList != null) {
			fragment.wallpaperList.refresh();
		}
	}
}
