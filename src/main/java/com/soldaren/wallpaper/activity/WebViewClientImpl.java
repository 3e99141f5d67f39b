package com.soldaren.wallpaper.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Links open in the in-app browser; after each page the back and forward buttons follow its history. */
class WebViewClientImpl extends WebViewClient {
	private final BdImgActivity activity;

	WebViewClientImpl(BdImgActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.pageUrl = url;
		activity.backButton.setEnabled(view.canGoBack());
		activity.forwardButton.setEnabled(view.canGoForward());
	}
}
