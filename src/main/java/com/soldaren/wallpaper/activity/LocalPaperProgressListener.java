package com.soldaren.wallpaper.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.soldaren.ringtone.kernel.Logger;

/** Logs how far the picked picture has loaded. */
class LocalPaperProgressListener implements ImageLoadingProgressListener {

	LocalPaperProgressListener(LocalPaperActivity activity) {
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		Logger.log("LocalPaperActivity", imageUri + ": " + current + "/" + total);
	}
}
