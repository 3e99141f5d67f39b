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
		if (msg.what == activity.MSG_LOADING) {
			activity.loadingProgress.setVisibility(View.VISIBLE);
		} else if (msg.what == activity.MSG_LOAD_FINISHED || msg.what == activity.MSG_LOAD_FAILED) {
			activity.loadingProgress.setVisibility(View.GONE);
		}
		activity.loadState = msg.what == activity.MSG_LOAD_FINISHED ? WallpaperActivity.LoadState.LOAD_FINISHED
				: msg.what == activity.MSG_LOAD_FAILED ? WallpaperActivity.LoadState.LOAD_FAILED : WallpaperActivity.LoadState.LOADING;
	}
}
