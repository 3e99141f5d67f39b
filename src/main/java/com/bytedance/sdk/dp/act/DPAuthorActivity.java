/*
 * Shows an author's page in a WebView and connects it to the video player through a JS bridge.
 * launch stores the author config and draw listener in static fields and starts the activity with
 * the url and ad code id as extras. onCreate's initData takes and clears those statics, and the
 * activity finishes if the url is empty. Digg state reaches the page in two ways: DiggEvents from
 * DPBus are pushed to it, and the page's own on_diggChange event is answered from the author
 * config. The page can open a video in DPDrawPlayActivity or recolor the title and status bars.
 */
package com.bytedance.sdk.dp.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.dp.IDPDrawListener;
import com.bytedance.sdk.dp.R;
import com.bytedance.sdk.dp.core.view.DPBackView;
import com.bytedance.sdk.dp.core.view.DPErrorView;
import com.bytedance.sdk.dp.core.web.DPWebView;
import com.bytedance.sdk.dp.core.web.WebSettingsBuilder;
import com.bytedance.sdk.dp.core.web.WebViewUtils;
import com.bytedance.sdk.dp.proguard.bridge.DPJsBridge;
import com.bytedance.sdk.dp.proguard.bridge.JsCallHandler;
import com.bytedance.sdk.dp.proguard.bridge.JsEventSender;
import com.bytedance.sdk.dp.proguard.bridge.JsMessage;
import com.bytedance.sdk.dp.proguard.bus.BusEvent;
import com.bytedance.sdk.dp.proguard.bus.BusListener;
import com.bytedance.sdk.dp.proguard.bus.DPBus;
import com.bytedance.sdk.dp.proguard.draw.DiggManager;
import com.bytedance.sdk.dp.proguard.event.DiggEvent;
import com.bytedance.sdk.dp.proguard.global.DPContextHolder;
import com.bytedance.sdk.dp.proguard.model.DPConfig;
import com.bytedance.sdk.dp.proguard.parser.FeedParser;
import com.bytedance.sdk.dp.proguard.util.DPLogger;
import com.bytedance.sdk.dp.proguard.util.JsonUtils;
import com.bytedance.sdk.dp.proguard.util.NetworkUtils;
import com.bytedance.sdk.dp.proguard.util.StatusBarUtils;
import com.bytedance.sdk.dp.proguard.util.ToastUtils;
import com.bytedance.sdk.dp.proguard.util.ViewDpUtils;
import com.bytedance.sdk.dp.proguard.webclient.DPWebChromeClient;
import com.bytedance.sdk.dp.proguard.webclient.DPWebViewClient;
import com.bytedance.sdk.dp.proguard.webclient.WebLoadCallback;

/**
 * 视频个人主页
 */
public class DPAuthorActivity extends FragmentActivity {

    /**
     * Handoff slots that launch writes and initData empties. The objects travel here rather than
     * in the Intent extras, so the first instance created after a launch takes them and any later
     * instance sees null.
     */
    private static DPConfig pendingAuthor;
    private static IDPDrawListener pendingListener;
    private DPConfig author;
    private IDPDrawListener drawListener;
    private String url;
    private String adCodeId;

    private DPBackView backView;
    private DPWebView webView;
    private DPErrorView errorView;
    private DPJsBridge jsBridge;

    /**
     * Pushes each DiggEvent from DPBus to the page as an on_diggChange event through jsBridge,
     * with user_digg set to 1 or 0; other event types are ignored. It is registered in onCreate
     * only after initData succeeds, and removed in onDestroy.
     */
    private BusListener diggListener = new BusListener() {
        @Override
        public void onBusEvent(BusEvent event) {
            if (event instanceof DiggEvent) {
                DiggEvent diggEvent = (DiggEvent) event;
                JsEventSender.create()
                        .put("group_id_str", String.valueOf(diggEvent.getGroupId()))
                        .put("digg_count", diggEvent.getDiggCount())
                        .put("user_digg", diggEvent.isDigged() ? 1 : 0)
                        .put("type", "ies_video")
                        .send("on_diggChange", jsBridge);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the slide-in replaces the default enter animation;
        // finish sets the matching exit animation.
        overridePendingTransition(R.anim.ttdp_anim_right_in, R.anim.ttdp_anim_no_anim);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdp_act_author);
        StatusBarUtils.setLightText(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.ttdp_draw_author_activity_bg));
        // A missing Intent or an empty url ends the activity here, before the bus listener is
        // registered and before any view is set up.
        if (!initData()) {
            DPLogger.e("DPAuthorActivity", "initData error then call finish");
            finish();
            return;
        }
        DPBus.getInstance().register(diggListener);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DPBus.getInstance().unregister(diggListener);
        // jsBridge stays null when onCreate finished early, so it is checked before destroy.
        if (jsBridge != null) {
            jsBridge.destroy();
        }
        WebViewUtils.release(this, webView);
        WebViewUtils.destroy(webView);
        // The field is cleared after teardown, so shouldExit's null check stops it from stepping
        // back on a destroyed view.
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
     * The statics are set before startActivity so they are in place when onCreate runs. NEW_TASK
     * is added because the context from DPContextHolder may not be an Activity, and Android needs
     * that flag to start an activity from a non-Activity context.
     */
    public static void launch(DPConfig author, String url, String adCodeId, IDPDrawListener listener) {
        pendingAuthor = author;
        pendingListener = listener;
        Context context = DPContextHolder.getContext();
        Intent intent = new Intent(context, DPAuthorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_url", url);
        intent.putExtra("key_ad_code_id", adCodeId);
        DPContextHolder.getContext().startActivity(intent);
    }

    private void initViews() {
        backView = (DPBackView) findViewById(R.id.ttdp_author_close);
        // The close button follows the same rule as the back key: it steps back in the WebView
        // history if it can, and finishes only otherwise.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldExit()) {
                    finish();
                }
            }
        });
        errorView = (DPErrorView) findViewById(R.id.ttdp_author_error_view);
        errorView.setBackgroundColor(getResources().getColor(R.color.ttdp_white_color));
        errorView.setTipText(getString(R.string.ttdp_str_author_page_error));
        errorView.setTipColor(getResources().getColor(R.color.ttdp_webview_error_text_color));
        errorView.setBtnTvColor(getResources().getColor(R.color.ttdp_webview_error_text_color));
        // Retry reloads the original url only when the network is active; otherwise it shows a
        // no-network toast and the error view stays.
        errorView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isActive(DPAuthorActivity.this)) {
                    webView.loadUrl(url);
                } else {
                    ToastUtils.show(DPAuthorActivity.this, getResources().getString(R.string.ttdp_report_no_network_tip));
                }
            }
        });
        webView = (DPWebView) findViewById(R.id.ttdp_author_browser);
        initWebView();
    }

    private void initWebView() {
        // Color 0 is fully transparent, so the activity background shows until the page draws.
        webView.setBackgroundColor(0);
        WebSettingsBuilder.with(this).setJsEnabled(true).setCacheEnabled(false).apply(webView);
        webView.setWebViewClient(new DPWebViewClient(loadCallback));
        webView.setWebChromeClient(new DPWebChromeClient(loadCallback));
        // The bridge and its handler are attached before the first load, so calls from the page
        // are handled from the start.
        jsBridge = DPJsBridge.attach(webView).setHandler(jsListener);
        // When offline at start, the error view is shown and nothing is loaded; the retry button
        // does the first load later.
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
        // Returns false after stepping back one page, and true when there is no history or no
        // WebView, so callers exit only in that case.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    /**
     * Reads and clears the static handoff first, so a failed start also drops it. author may be
     * null and adCodeId may be absent; only a non-empty url is required.
     */
    private boolean initData() {
        this.author = pendingAuthor;
        this.drawListener = pendingListener;
        pendingAuthor = null;
        pendingListener = null;

        Intent intent = getIntent();
        if (intent == null) {
            DPLogger.e("DPAuthorActivity", "initData error: intent=null");
            return false;
        }
        this.url = intent.getStringExtra("key_url");
        this.adCodeId = intent.getStringExtra("key_ad_code_id");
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
            DPLogger.e("DPAuthorActivity", "author load error: " + errorCode + ", " + description);
            // Only a failure of the main url shows the error view; failures reported for any other
            // URL are just logged.
            if (url != null && url.equals(DPAuthorActivity.this.url)) {
                if (errorView != null) {
                    errorView.show(true);
                }
            }
        }
    };

    private JsCallHandler jsListener = new JsCallHandler() {
        @Override
        public void onCall(String action, JsMessage data) {
            // Parses the message params as a feed and opens it in DPDrawPlayActivity with this
            // page's ad code id and draw listener, without an ad listener.
            if ("jumpToSmallVideo".equals(action)) {
                DPDrawPlayActivity.launchWithoutAdListener(
                        FeedParser.parseFeed(data.params),
                        DPAuthorActivity.this.adCodeId,
                        DPAuthorActivity.this.drawListener
                );
            } else if ("setTitleBar".equals(action)) {
                try {
                    // Missing keys fall back to dark text on a white bar.
                    String fontColor = JsonUtils.getString(data.params, "fontColor", "#191919");
                    String bgColor = JsonUtils.getString(data.params, "bgColor", "#ffffff");

                    int color = ViewDpUtils.parseColor(fontColor);
                    int bgcolor = ViewDpUtils.parseColor(bgColor);
                    if (backView != null) {
                        backView.setLineColor(color);
                    }
                    StatusBarUtils.setColor(DPAuthorActivity.this, bgcolor);
                    // 背景亮度决定状态栏文字颜色
                    double grey = Color.red(bgcolor) * 0.299f + Color.green(bgcolor) * 0.587 + Color
                            .blue(bgcolor) * 0.114f;
                    // Weights 0.299, 0.587 and 0.114 turn the background into one brightness
                    // value, with the cut at 192. White #ffffff gives 255, so the status bar gets
                    // dark text; mid grey #808080 gives 128 and black gives 0, so both get light
                    // text.
                    if (grey >= 192) {
                        StatusBarUtils.setDarkText(DPAuthorActivity.this);
                    } else {
                        StatusBarUtils.setLightText(DPAuthorActivity.this);
                    }
                } catch (Throwable e) {
                    // Any failure while parsing or applying the colors stops the remaining steps
                    // and is logged.
                    DPLogger.e("DPAuthorActivity", "set title bar error: ", e);
                }
            }
        }

        @Override
        public void onEvent(String action, JsMessage data) {
            // Answers the page's request with the current state when an author is known. user_digg
            // is 1 if either the author config or DiggManager records a digg for this group.
            if ("on_diggChange".equals(action) && author != null) {
                JsEventSender.create()
                        .put("group_id_str", String.valueOf(author.getGroupId()))
                        .put("digg_count", author.getDiggCount())
                        .put("user_digg", author.isDigged() || DiggManager.isDigged(author.getGroupId()) ? 1 : 0)
                        .put("type", "ies_video")
                        .send("on_diggChange", jsBridge);
            }
        }
    };

}
