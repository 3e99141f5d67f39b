/*
 * Opens a url in a plain WebView screen that has a close button and an error view but no JS
 * bridge. launch passes the url as an Intent extra. onCreate finishes when the url is missing or
 * empty, and otherwise builds the views and loads the page. Back and close step back through the
 * WebView history before leaving, and onDestroy hands the WebView to BaseActivity.clearWebViews.
 */
package com.bytedance.sdk.dp.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.dp.R;
import com.bytedance.sdk.dp.core.view.DPErrorView;
import com.bytedance.sdk.dp.core.web.DPWebView;
import com.bytedance.sdk.dp.core.web.WebSettingsBuilder;
import com.bytedance.sdk.dp.proguard.global.DPContextHolder;
import com.bytedance.sdk.dp.proguard.util.DPLogger;
import com.bytedance.sdk.dp.proguard.util.NetworkUtils;
import com.bytedance.sdk.dp.proguard.util.StatusBarUtils;
import com.bytedance.sdk.dp.proguard.util.ToastUtils;
import com.bytedance.sdk.dp.proguard.webclient.DPWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.DPWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebLoadCallback;

public class DPBrowserActivity extends BaseActivity {

    private String url;

    private DPWebView webView;
    private DPErrorView errorView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the slide-in animation applies; finish adds the matching
        // slide-out.
        overridePendingTransition(R.anim.ttdp_anim_right_in, R.anim.ttdp_anim_no_anim);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdp_act_browser);
        // Dark status bar text on a fixed white bar for this screen.
        StatusBarUtils.setDarkText(this);
        StatusBarUtils.setColor(this, Color.WHITE);
        if (!initData()) {
            DPLogger.e("DPBrowserActivity", "initData error then call finish");
            finish();
            return;
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearWebViews skips null, so this also works when onCreate finished before the WebView
        // was found.
        clearWebViews(webView);
        webView = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.ttdp_anim_no_anim, R.anim.ttdp_anim_right_out);
    }

    @Override
    public void onBackPressed() {
        if (shouldExit()) {
            super.onBackPressed();
        }
    }

    /**
     * NEW_TASK lets the start succeed when the context from DPContextHolder is not an Activity.
     */
    public static void launch(String url) {
        Context context = DPContextHolder.getContext();
        Intent intent = new Intent(context, DPBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_url", url);
        DPContextHolder.getContext().startActivity(intent);
    }

    private void initViews() {
        View viewClose = findViewById(R.id.ttdp_browser_close);
        viewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close follows the back-key rule: it steps back in the page history if possible
                // and finishes only otherwise.
                if (shouldExit()) {
                    finish();
                }
            }
        });
        errorView = (DPErrorView) findViewById(R.id.ttdp_browser_error_view);
        errorView.setBackgroundColor(getResources().getColor(R.color.ttdp_white_color));
        errorView.setTipText(getString(R.string.ttdp_str_author_page_error));
        errorView.setTipColor(getResources().getColor(R.color.ttdp_webview_error_text_color));
        errorView.setBtnTvColor(getResources().getColor(R.color.ttdp_webview_error_text_color));
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only when the network is active; otherwise it shows a no-network
                // toast.
                if (NetworkUtils.isActive(DPBrowserActivity.this)) {
                    webView.loadUrl(url);
                } else {
                    ToastUtils.show(DPBrowserActivity.this, getResources().getString(R.string.ttdp_report_no_network_tip));
                }
            }
        });
        webView = (DPWebView) findViewById(R.id.ttdp_browser_web);
        initWebView();
    }

    private void initWebView() {
        WebSettingsBuilder.with(this).setJsEnabled(true).setCacheEnabled(false).apply(webView);
        webView.setWebViewClient(new DPWebViewClient(loadCallback));
        webView.setWebChromeClient(new DPWebChromeClient(loadCallback));
        // When offline at start, the page is not loaded and the error view's retry does the first
        // load.
        if (!NetworkUtils.isActive(this)) {
            errorView.show(true);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * 能后退时先在 WebView 内后退，否则允许退出
     */
    private boolean shouldExit() {
        // Returns false after going back one page, and true when there is no history or no
        // WebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * Fails on a missing Intent or on an absent or empty url, which makes onCreate finish.
     */
    private boolean initData() {
        Intent intent = getIntent();
        if (intent == null) {
            DPLogger.e("DPBrowserActivity", "initData error: intent=null");
            return false;
        }
        this.url = intent.getStringExtra("key_url");
        return !TextUtils.isEmpty(this.url);
    }

    private WebLoadCallback loadCallback = new WebLoadCallback() {
        @Override
        protected void onLoaded(String url) {
            super.onLoaded(url);
            // A finished load hides the error view, for example after a successful retry.
            errorView.show(false);
        }

        @Override
        protected void onError(String url, int errorCode, String description) {
            super.onError(url, errorCode, description);
            DPLogger.e("DPBrowserActivity", "browser load error: " + errorCode + ", " + description);
            // Only errors for the main url show the error view; errors for other URLs are just
            // logged.
            if (url != null && url.equals(DPBrowserActivity.this.url)) {
                if (errorView != null) {
                    errorView.show(true);
                }
            }
        }
    };

}
