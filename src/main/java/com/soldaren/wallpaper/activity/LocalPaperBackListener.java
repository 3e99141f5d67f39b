package com.soldaren.wallpaper.activity;

import android.view.View;

/** The local picture's back button. */
class LocalPaperBackListener implements View.OnClickListener {
	private final LocalPaperActivity activity;

	LocalPaperBackListener(LocalPaperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
