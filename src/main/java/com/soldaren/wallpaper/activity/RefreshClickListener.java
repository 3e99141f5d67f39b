package com.soldaren.wallpaper.activity;

import android.view.View;

/** The in-app browser's reload button. */
class RefreshClickListener implements View.OnClickListener {
	private final BdImgActivity activity;

	RefreshClickListener(BdImgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.reload();
	}
}
