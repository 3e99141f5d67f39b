package com.soldaren.wallpaper.activity;

import java.util.TimerTask;

/** The splash's time is up: tells the splash's handler on the main thread. */
class SplashTimerTask extends TimerTask {
	private final WallpaperSplashActivity activity;

	SplashTimerTask(WallpaperSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.sendEmptyMessage(1);
	}
}
