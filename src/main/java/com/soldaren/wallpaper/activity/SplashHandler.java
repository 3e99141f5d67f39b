package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/** Leaves the splash for the wallpaper lists, once. */
class SplashHandler extends Handler {
	private final WallpaperSplashActivity activity;

	SplashHandler(WallpaperSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.launched || activity.isFinishing()) {
			return;
		}
		activity.launched = true;
		activity.timer.cancel();
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
