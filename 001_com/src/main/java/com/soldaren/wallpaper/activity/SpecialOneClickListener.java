package com.soldaren.wallpaper.activity;

/**
 * The one-click set on Huawei, Honor, Samsung and Yulong phones (FullScreenPicActivity.setupViews
 * picks it there): the picture goes to the system's "set as".
 */
class SpecialOneClickListener extends SystemSettingClickListener {

	SpecialOneClickListener(FullScreenPicActivity activity) {
		super(activity);
	}
}
