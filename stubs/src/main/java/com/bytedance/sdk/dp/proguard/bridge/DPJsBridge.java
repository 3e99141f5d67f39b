// Stand-in for the Douyin content (DP) SDK (not served): the script bridge of its web pages.
package com.bytedance.sdk.dp.proguard.bridge;

import android.webkit.WebView;

import org.json.JSONObject;

/** Sends events to the page's script; the stand-in's pages send no calls back. */
public final class DPJsBridge {
    private WebView webView;
    private JsCallHandler handler;

    private DPJsBridge(WebView webView) {
        this.webView = webView;
    }

    public static DPJsBridge attach(WebView webView) {
        return new DPJsBridge(webView);
    }

    public DPJsBridge setHandler(JsCallHandler handler) {
        this.handler = handler;
        return this;
    }

    void send(String event, JSONObject params) {
        if (webView != null) {
            webView.evaluateJavascript("window.DPJsBridge&&DPJsBridge.onEvent("
                    + JSONObject.quote(event) + "," + params + ")", null);
        }
    }

    public void destroy() {
        webView = null;
        handler = null;
    }
}
