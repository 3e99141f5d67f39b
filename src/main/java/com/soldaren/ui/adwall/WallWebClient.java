package com.soldaren.ui.adwall;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links of a wall web page open in the same page.
 */
class WallWebClient extends WebViewClient {
    WallWebClient(Fragment wall) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
