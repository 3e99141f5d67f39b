/*
 * Base FragmentActivity that gives subclasses a way to tear down their WebViews and calls
 * ToastUtils.cancel for itself when it is destroyed.
 */
package com.bytedance.sdk.dp.act;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.bytedance.sdk.dp.core.web.WebViewUtils;
import com.bytedance.sdk.dp.proguard.util.ToastUtils;

/**
 * 基础 Activity
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 清除掉 WebView
     *
     * @param webViews 需要清除的 WebView
     */
    protected void clearWebViews(WebView... webViews) {
        // Accepts a null array or null entries. Each WebView goes to WebViewUtils.release and then
        // destroy, and a Throwable from one is swallowed so the remaining views are still handled.
        if (webViews != null) {
            for (WebView webview : webViews) {
                if (webview != null) {
                    try {
                        WebViewUtils.release(this, webview);
                        WebViewUtils.destroy(webview);
                    } catch (Throwable ignore) {
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel(this);
    }
}
