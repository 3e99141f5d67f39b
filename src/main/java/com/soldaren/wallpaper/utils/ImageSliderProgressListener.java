package com.soldaren.wallpaper.utils;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.soldaren.ringtone.kernel.Logger;

/** Logs how far the slider's full-size picture has downloaded. */
class ImageSliderProgressListener implements ImageLoadingProgressListener {
	private final MyImageSlider slider;

	ImageSliderProgressListener(MyImageSlider slider) {
		this.slider = slider;
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		Logger.log(MyImageSlider.TAG, "page " + slider.position + ": " + current + "/" + total);
	}
}
