package com.soldaren.wallpaper.activity;

import android.view.View;

/** The ad's close button: hides the ad. */
class ExitAdClickListener implements View.OnClickListener {
	private final MainActivity activity;

	ExitAdClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.findViewById(com.soldaren.wallpaper.utils.ResourceUtils.getResId(activity.getPackageName(), "id",
				"wallpaperdd_wallpaperduoduo_ad_view")).setVisibility(View.GONE);
	}
}
