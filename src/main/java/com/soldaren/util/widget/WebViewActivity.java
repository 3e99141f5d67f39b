/*
 * Shows the page given by the "url" intent extra in a WebView under a custom title bar with exit,
 * back, forward and refresh buttons, a progress bar and the page title. The WebViewClient updates
 * the history buttons and the title after each load, hides the view on errors and filters
 * navigation using fixed rules and the server config "open_type". The back key walks back through
 * the web history before leaving the activity.
 */
package com.soldaren.util.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.ServerConfig;
import com.umeng.analytics.MobclickAgent;

/**
 * webview Activity
 */
public class WebViewActivity extends Activity {
    static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Lets the anonymous listeners below reach the activity directly.
     */
    final Activity activity = this;

    ImageButton webBackButton;
    ImageButton webForwardButton;
    ProgressBar progressBar;
    WebView webView;
    TextView titleView;
    String apkName;
    private ImageButton exitButton;
    private ImageButton webRefreshButton;
    /**
     * Last URL whose load started, set in onPageStarted; the refresh button reloads it.
     */
    private String pendingUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // then installs the title layout.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.webview_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.web_activity_title);
        exitButton = (ImageButton) findViewById(R.id.btn_exit_web_activity);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webBackButton = (ImageButton) findViewById(R.id.web_back);
        // Both history buttons start disabled and are updated in onPageFinished from canGoBack and
        // canGoForward.
        webBackButton.setEnabled(false);
        webBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        webForwardButton = (ImageButton) findViewById(R.id.web_forward);
        webForwardButton.setEnabled(false);
        webForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        webRefreshButton = (ImageButton) findViewById(R.id.web_refresh);
        webRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "try load:" + pendingUrl);
                webView.loadUrl(pendingUrl);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressWebLoading);
        titleView = (TextView) findViewById(R.id.textWebActivityTitle);
        progressBar.setVisibility(View.GONE);
        Intent i = getIntent();
        String url = i.getStringExtra("url");
        apkName = i.getStringExtra("apkname");

        webView = (WebView) findViewById(R.id.webview_window);
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setSupportZoom(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Requests focus on touch when the view lacks it; returning false still lets the WebView
        // handle the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                Logger.d(TAG, "current load percent:" + progress);
                // The bar shows while loading and hides at 100; Activity.setProgress takes 0 to
                // 10000, so 45 percent becomes 4500.
                progressBar.setVisibility(progress == 100 ? View.GONE : View.VISIBLE);
                activity.setProgress(progress * 100);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.d(TAG, "onPageStarted, url:" + url);
                // Recorded for the refresh button; making the view visible here undoes the hiding
                // done in onReceivedError.
                pendingUrl = url;
                view.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.d(TAG, "onPageFinished, can go back:" + webView.canGoBack() + ", can go forward:" + webView.canGoForward());
                webBackButton.setEnabled(webView.canGoBack());
                webForwardButton.setEnabled(webView.canGoForward());
                titleView.setText(view.getTitle());
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.d(TAG, "error on load page:" + failingUrl);
                // Hides the whole WebView on a load error; the next page load makes it visible
                // again.
                view.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.d(TAG, "shouldOverrideUrlLoading: " + url);
                // true means the WebView does not load the URL. The checks below only ever set it
                // to true, so any blocking rule wins, and the orientation step runs only for URLs
                // that none of them blocked.
                boolean result = false;
                try {
                    if (
                            url.startsWith("wtai://") ||
                                    (url.contains("m.baidu.com/se") && (url.contains("#delete_his"))) // 阻止点击clear history历史记录按钮
                            ) {
                        Logger.d(TAG, "not open new url: " + url);
                        result = true;
                    }

                    // JavaScript URLs are always blocked, and an open_type containing "nobrowser"
                    // blocks every link-driven navigation.
                    if (URLUtil.isJavaScriptUrl(url) || ServerConfig.getInstance().getConfig("open_type").contains("nobrowser")) {
                        result = true;
                    }

                    if (ServerConfig.getInstance().getConfig("open_type").equalsIgnoreCase("onlywap")) {
                        if (URLUtil.isNetworkUrl(url)) {
                            if (!url.startsWith("http://m.")) {
                                Logger.d(TAG, "not open other url(only wap): " + url);
                                result = true;
                            }
                        }
                    }

                    if (!result) {
                        // For example, a URL with screen_orientation=landscape switches to
                        // landscape, any other non-empty value switches to portrait, and the page
                        // loads in the view either way.
                        String orientation = Uri.parse(url).getQueryParameter("screen_orientation");
                        if (!TextUtils.isEmpty(orientation)) {
                            Logger.d(TAG, "screen_orientation = " + orientation);
                            if (orientation.equalsIgnoreCase("landscape")) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            result = false;
                        } else {
                            result = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                } catch (Exception e) {
                    // An exception is only logged, and the result reached so far is returned.
                    e.printStackTrace();
                }
                Logger.d(TAG, "shouldOverrideUrlLoading: is Parsered = " + result + ":" + url);
                return result;
            }
        });

        // The page load and the analytics event both happen on every creation of this activity.
        webView.loadUrl(url);
        MobclickAgent.onEvent(this, "ECOMMERCE_CLICK_GOODS");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the web history first; the activity handles the key normally only
        // when there is no history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
