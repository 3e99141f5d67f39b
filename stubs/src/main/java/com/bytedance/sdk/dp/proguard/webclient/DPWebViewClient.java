// Stand-in for the Douyin content (DP) SDK (not served): the web client of its pages.
package com.bytedance.sdk.dp.proguard.webclient;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Tells its callback when the page finished loading or its main frame failed. */
public class DPWebViewClient extends WebViewClient {
    private final WebLoadCallback callback;

    public DPWebViewClient(WebLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onLoaded(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (callback != null && request.isForMainFrame()) {
            callback.onError(request.getUrl().toString(), error.getErrorCode(), String.valueOf(error.getDescription()));
        }
    }
}
