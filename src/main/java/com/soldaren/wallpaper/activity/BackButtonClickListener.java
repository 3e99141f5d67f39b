package com.soldaren.wallpaper.activity;

import android.view.View;

/** The lists' back button: returns to the ring app, as the back key does. */
class BackButtonClickListener implements View.OnClickListener {
	private final MainActivity activity;

	BackButtonClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
}
