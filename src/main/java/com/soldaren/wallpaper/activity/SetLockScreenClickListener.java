package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

/** Puts the picture on screen on the lock screen, with the setter the device supports. */
class SetLockScreenClickListener implements View.OnClickListener {
	private final WallpaperActivity activity;

	SetLockScreenClickListener(WallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bitmap = SetWallpaperClickListener.currentPicture(activity);
		boolean done = false;
		if (bitmap != null && activity.lockScreenSetter != null) {
			try {
				activity.lockScreenSetter.setLockScreen(bitmap);
				done = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SetWallpaperClickListener.toast(activity, done ? "wallpaperdd_set_lockscreen_ok" : "wallpaperdd_set_wallpaper_failed");
	}
}
