package com.soldaren.wallpaper.activity;

import android.view.View;

/** The in-app browser's close button. */
class ExitClickListener implements View.OnClickListener {
	private final BdImgActivity activity;

	ExitClickListener(BdImgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
