// Stand-in for the Douyin content (DP) SDK (not served): the chrome client of its pages.
package com.bytedance.sdk.dp.proguard.webclient;

import android.webkit.WebChromeClient;

/** Takes the page's load callback; the stand-in reports loads through {@link DPWebViewClient}. */
public class DPWebChromeClient extends WebChromeClient {

    public DPWebChromeClient(WebLoadCallback callback) {
    }
}
