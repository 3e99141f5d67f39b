package com.soldaren.wallpaper.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's loading progress and its title. */
class WebChromeListener extends WebChromeClient {
	private final BdImgActivity activity;

	WebChromeListener(BdImgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.loadingProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		activity.loadingProgress.setProgress(newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		activity.titleText.setText(title);
	}
}
