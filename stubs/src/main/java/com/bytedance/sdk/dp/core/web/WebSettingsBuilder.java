// Stand-in for the Douyin content (DP) SDK (not served): sets up a web view's settings.
package com.bytedance.sdk.dp.core.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WebSettingsBuilder {
    private boolean jsEnabled;
    private boolean cacheEnabled = true;

    private WebSettingsBuilder() {
    }

    public static WebSettingsBuilder with(Context context) {
        return new WebSettingsBuilder();
    }

    public WebSettingsBuilder setJsEnabled(boolean enabled) {
        jsEnabled = enabled;
        return this;
    }

    public WebSettingsBuilder setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(jsEnabled);
        settings.setCacheMode(cacheEnabled ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }
}
