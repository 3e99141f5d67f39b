package com.soldaren.wallpaper.activity;

import android.view.View;

/** The in-app browser's forward button. */
class ForwardClickListener implements View.OnClickListener {
	private final BdImgActivity activity;

	ForwardClickListener(BdImgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.goForward();
	}
}
