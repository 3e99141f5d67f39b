package com.soldaren.wallpaper.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.soldaren.ringtone.kernel.Logger;

/** Logs how far a favourite's thumbnail has downloaded. */
class ThumbDisplayProgressListener implements ImageLoadingProgressListener {

	ThumbDisplayProgressListener(UserListFragment.UserWallpaperAdapter adapter) {
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		Logger.log("UserListFragment", imageUri + ": " + current + "/" + total);
	}
}
