package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.view.View;

/** Shares the name and address of the picture on screen. */
class ShareClickListener implements View.OnClickListener {
	private final WallpaperActivity activity;

	ShareClickListener(WallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.serialNo < 0 || activity.serialNo >= activity.wallpaperList.size()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.wallpaperList.get(activity.serialNo).name + " "
				+ activity.wallpaperList.get(activity.serialNo).imageUrl);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
