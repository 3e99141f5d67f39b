package com.soldaren.wallpaper.activity;

/** Starts the splash's timer once the splash is set up; the timer then opens the lists. */
class SplashInitThread extends Thread {
	private final WallpaperSplashActivity activity;

	SplashInitThread(WallpaperSplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.timer.schedule(activity.timerTask, 1500);
	}
}
