package com.soldaren.wallpaper.activity;

import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/** Once the set-wallpaper bar is laid out, the popup of the ways to set takes the bar's width. */
class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private final FullScreenPicActivity activity;
	private final LinearLayout layout;

	GlobalLayoutListener(FullScreenPicActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onGlobalLayout() {
		if (layout.getWidth() > 0 && activity.setWallpaperPopup != null) {
			activity.setWallpaperPopup.setWidth(layout.getWidth());
			layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
	}
}
