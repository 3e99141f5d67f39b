package com.soldaren.wallpaper.activity;

/** A click anywhere on the ad does what its install button does. */
class AdViewClickListener extends InstallClickListener {

	AdViewClickListener(MainActivity activity) {
		super(activity);
	}
}
