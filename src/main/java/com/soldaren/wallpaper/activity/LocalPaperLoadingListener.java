package com.soldaren.wallpaper.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** The picked picture has loaded: it fills the screen's height, centred across its width. */
class LocalPaperLoadingListener extends SimpleImageLoadingListener {
	private final LocalPaperActivity activity;

	LocalPaperLoadingListener(LocalPaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		activity.bitmap = loadedImage;
		activity.bitmapWidth = loadedImage.getWidth();
		activity.bitmapHeight = loadedImage.getHeight();
		activity.imageHeight = activity.screenHeight;
		activity.imageWidth = Math.max(activity.screenWidth,
				activity.bitmapWidth * activity.screenHeight / activity.bitmapHeight);
		LocalPaperAnimationListener.center(activity);
	}
}
