/*
 * Wraps WebView with fixed settings and its own chrome and page clients, which drive an optional
 * top progress bar and forward page events to a host-supplied ClientProxy and ScrollListener.
 * Network images start blocked and are unblocked when progress reaches 100 while the bar is
 * showing, at which point onComplete is sent. Load errors, 404 titles and failed host lookups are
 * sorted into onError or onNetworkError, and non-http links go to onExternalUrl. Hosts call
 * initProgressBar after construction, set the proxy and listener, and call release when done,
 * after which the view cannot be used.
 */
package com.melnodex.duonewslib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.melnodex.duonewslib.R;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.NewsStrings;
import com.soldaren.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class LoadingWebView extends WebView {
    /**
     * Null until initProgressBar runs; while null, the chrome client skips progress display, image
     * unblocking and onComplete.
     */
    public ProgressBar progressBar;
    /**
     * Receives page events; while null, errors, completions and external URLs are dropped and
     * handleLoadError does nothing.
     */
    private ClientProxy clientProxy;

    private static final String TAG = "LoadingWebView";

    /**
     * Gets each scroll change from onScrollChanged; null turns forwarding off.
     */
    private ScrollListener scrollListener;

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // The visibility check means only the first 100 after the bar was shown unblocks
            // images and fires onComplete; later 100 reports return early until a lower value
            // shows the bar again.
            if (newProgress == 100) {
                if (progressBar == null || progressBar.getVisibility() != VISIBLE) {
                    return;
                }
                progressBar.setVisibility(GONE);
                // Undoes the image block set in initSettings, so images load only once the page
                // has reached full progress.
                view.getSettings().setBlockNetworkImage(false);
                if (clientProxy != null) {
                    clientProxy.onComplete();
                }
            } else {
                if (progressBar == null) {
                    return;
                }
                // Any progress below 100 reshows a bar hidden by an earlier completion, e.g. on a
                // new navigation.
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                // The animated setProgress overload exists only on API 24 and up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressBar.setProgress(newProgress, true);
                } else {
                    progressBar.setProgress(newProgress);

                }
            }


        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title containing 404 anywhere, e.g. "Error 404", is treated as a failed load.
            if (title != null && title.contains("404")) {
                handleLoadError(view);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The proxy is told first, before the default fullscreen handling runs.
            if (clientProxy != null) {
                clientProxy.onShowCustomView2(view, callback);
            }
            Logger.debug(TAG, "onShowCustomView: ");
            super.onShowCustomView(view, callback);
        }

        @Override
        public View getVideoLoadingProgressView() {
            Logger.debug(TAG, "getVideoLoadingProgressView: ");
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onHideCustomView() {
            Logger.debug(TAG, "onHideCustomView: ");
            if (clientProxy != null) {
                clientProxy.onHideCustomView2();
            }
            super.onHideCustomView();
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.debug(TAG, "shouldOverrideUrlLoading: " + url + " , Thread: " + Thread.currentThread().getName());

            // URLs containing open.toutiao.com are reported through MobclickAgent.onEvent with category "detail"
            // before routing.
            if (!NewsStrings.isBlank(url) && url.contains("open.toutiao.com")) {
                Map<String, String> map = new HashMap<>();
                map.put("category", "detail");

                MobclickAgent.onEvent(getContext(), "click_category_news", map);
            }

            if (NewsStrings.isBlank(url)) {
                return super.shouldOverrideUrlLoading(view, url);
            }
            // This is a substring test, not a prefix check: any URL with http: or https: anywhere
            // in it stays with the default handling, which lets the WebView load it.
            if (url.contains("http:") || url.contains("https:")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // Non-http(s) schemes are handed to the proxy
                if (clientProxy != null) {
                    clientProxy.onExternalUrl(url);
                }
                // Returning true tells the WebView not to load the URL itself.
                return true;
            }
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Not calling super keeps the older overload below from also running on API 23+. Host
            // lookup failures go to onNetworkError, and connect and unsupported-scheme errors are
            // ignored. Subresource errors are ignored too. Everything else ends in handleLoadError.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Logger.debug(TAG, "onReceivedError over M: " + error.getDescription() + ", code " + error.getErrorCode());
                if (!request.isForMainFrame()) {
                    return;
                }
                if (error.getErrorCode() == WebViewClient.ERROR_HOST_LOOKUP) {
                    notifyNetworkError();
                    return;
                } else if (error.getErrorCode() == WebViewClient.ERROR_CONNECT) {
                    return;
                } else if (error.getErrorCode() == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    return;
                }
            }
            handleLoadError(view);

        }

        // Pre-API-23 overload. It sorts codes the same way but has no main-frame check, so a
        // failing subresource can also reach handleLoadError.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.debug(TAG, "onReceivedError: " + description + ", code " + errorCode);
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                notifyNetworkError();
            } else if (errorCode != WebViewClient.ERROR_CONNECT && errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                handleLoadError(view);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears history when the finished URL is about:blank or NewsStrings.isBlank accepts it.
            if (NewsStrings.isBlank(url) || "about:blank".equals(url)) {
                // clearHistory drops the back entries, so goBack cannot return past this page.
                clearHistory();
            }
            Logger.debug(TAG, "onPageFinished: " + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug(TAG, "onPageStarted: ");
        }
    };


    /**
     * Forwards a host lookup failure; nothing happens without a proxy.
     */
    private void notifyNetworkError() {
        if (clientProxy != null) {
            clientProxy.onNetworkError();
        }
    }

    public LoadingWebView(Context context) {
        super(context, null);
        initSettings();
    }

    public LoadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public LoadingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * Runs from every constructor, so each instance has these settings and both clients installed
     * before any load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings webSettings = getSettings();

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(true);
        }
        webSettings.setBlockNetworkLoads(false);
        // Paired with the chrome client, which lifts this block when progress reaches 100 with the
        // bar showing.
        webSettings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug(TAG, "set mix content");
            // Compatibility mode, available from API 21, lets some insecure subresources load on
            // secure pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setDefaultTextEncodingName("UTF-8");

        // Remove JavaScript interfaces injected by the system
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        setWebChromeClient(chromeClient);
        setWebViewClient(webViewClient);
    }

    /**
     * Called for 404 titles and main-frame errors. It calls loadUrl with an empty string and then
     * onError; without a proxy it does neither.
     */
    private void handleLoadError(WebView view) {
        if (clientProxy != null) {
            view.loadUrl("");
            clientProxy.onError();
        }
    }


    /**
     * Call once after construction: a second call adds another bar, and the field tracks only the
     * newest. Any exception is printed and swallowed, which can leave progressBar set but not
     * attached.
     */
    public void initProgressBar() {
        try {
            // The horizontal style gives a determinate bar that setProgress can fill.
            progressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // Pinned at the top-left across the full width, with its height taken from DeviceUtils.dp2px.
            progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceUtils.dp2px(2f), 0, 0));
            progressBar.setProgressDrawable(this.getContext().getResources().getDrawable(R.drawable.drawable_webview_progress));
            // WebView extends AbsoluteLayout, so it accepts a child with these layout params.
            this.addView(progressBar);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears cache and history, destroys the WebView and drops all listeners.
     */
    public void release() {
        // Cache and history are cleared before destroy, because the WebView cannot be used
        // afterwards.
        clearCache(true);
        clearHistory();
        if (progressBar != null) {
            this.removeView(progressBar);
        }
        destroy();
        // The clients stay installed in the destroyed WebView; nulling clientProxy makes their
        // callbacks skip all forwarding.
        webViewClient = null;
        chromeClient = null;
        scrollListener = null;
        clientProxy = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Passes the new and old scroll offsets through unchanged.
            scrollListener.onScrollChanged2(l,t,oldl,oldt);
        }
    }


    public interface ScrollListener {
        void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    /**
     * Host callbacks, each invoked from the chrome or page client above; onShowCustomView2 and
     * onHideCustomView2 bracket fullscreen custom views.
     */
    public interface ClientProxy {
        void onError();

        void onExternalUrl(String url);

        void onNetworkError();

        void onComplete();

        void onShowCustomView2(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView2();
    }

    /**
     * May be called at any time; passing null detaches the host.
     */
    public void setClientProxy(ClientProxy clientProxy) {
        this.clientProxy = clientProxy;
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }


}
