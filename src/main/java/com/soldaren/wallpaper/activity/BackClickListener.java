package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.view.View;

/** A back button: the in-app browser goes back a page, the full-screen pager closes. */
class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity instanceof BdImgActivity) {
			((BdImgActivity) activity).webView.goBack();
		} else {
			activity.finish();
		}
	}
}
