package com.soldaren.wallpaper.activity;

import android.view.View;

/** Preview of the picture as wallpaper: the screen's own onPreviewClick. */
class PreviewClickListener implements View.OnClickListener {
	private final FullScreenPicActivity activity;

	PreviewClickListener(FullScreenPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onPreviewClick();
	}
}
