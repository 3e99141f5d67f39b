package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** Shows the loading progress while the picture of the page on screen (arg1) loads. */
class LoadStateHandler extends Handler {
	private final WallpaperActivity activity;

	LoadStateHandler(WallpaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.loadingProgress == null || msg.arg1 != activity.serialNo) {
			return;
		}
		if (msg.what == 1003) {
			activity.loadingProgress.setVisibility(View.VISIBLE);
		} else if (msg.what == 1001 || msg.what == 1002) {
			activity.loadingProgress.setVisibility(View.GONE);
		}
		activity.loadState = msg.what == 1001 ? WallpaperActivity.LoadState.LOAD_FINISHED
				: msg.what == 1002 ? WallpaperActivity.LoadState.LOAD_FAILED : WallpaperActivity.LoadState.LOADING;
	}
}
