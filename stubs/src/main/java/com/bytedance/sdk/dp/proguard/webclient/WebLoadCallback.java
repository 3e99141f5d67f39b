// Stand-in for the Douyin content (DP) SDK (not served): told when a page loaded or failed.
package com.bytedance.sdk.dp.proguard.webclient;

public abstract class WebLoadCallback {

    protected void onLoaded(String url) {
    }

    protected void onError(String url, int errorCode, String description) {
    }
}
