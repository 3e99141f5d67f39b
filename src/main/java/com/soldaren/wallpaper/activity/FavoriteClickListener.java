package com.soldaren.wallpaper.activity;

import android.view.View;

import com.soldaren.wallpaper.data.UserListManager;
import com.soldaren.wallpaper.data.UserWallpaperItem;

/** Adds the picture on screen to my wallpapers, or takes it out again. */
class FavoriteClickListener implements View.OnClickListener {
	private final WallpaperActivity activity;

	FavoriteClickListener(WallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.serialNo < 0 || activity.serialNo >= activity.wallpaperList.size()) {
			return;
		}
		UserWallpaperItem item = activity.wallpaperList.get(activity.serialNo);
		if (activity.favorited) {
			UserListManager.getInstance().remove(item.id);
		} else {
			UserListManager.getInstance().add(item);
		}
		activity.onPageChanged(activity.serialNo);
	}
}
