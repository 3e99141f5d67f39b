package com.soldaren.wallpaper.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.soldaren.ringtone.kernel.Logger;

/** Logs how far a category's cover has downloaded. */
class CategoryThumbProgressListener implements ImageLoadingProgressListener {

	CategoryThumbProgressListener(CategoryFragment.CategoryAdapter adapter) {
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		Logger.log(CategoryFragment.TAG, imageUri + ": " + current + "/" + total);
	}
}
