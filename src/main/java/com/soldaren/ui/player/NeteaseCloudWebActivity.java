/*
 * Shows the web page named by the "url" extra under a custom header, with a thin progress bar
 * drawn over the top of the WebView. Links using three specific schemes are handed to another app
 * with a data-only intent. Once that succeeds, handledExternally blocks every further navigation
 * and skips downloads until onResume clears it. Other downloads are sent to a browser-capable app.
 * onDestroy blanks, detaches and destroys the WebView.
 */
package com.soldaren.ui.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.DeviceUtils;

import com.soldaren.ringtone.kernel.Logger;

public class NeteaseCloudWebActivity extends BaseActivity{
	private static final String TAG = "CloudWebActivity";

	private WebView webView;
	private TextView headerText;
	/**
	 * Set when a scheme link is launched externally and reset in onResume; while true,
	 * shouldOverrideUrlLoading blocks every URL and downloads are ignored.
	 */
	private boolean handledExternally;	//用于表明是否已经调用外部应用播放
	/**
	 * Replaced in onCreate by the extra, which is null when the intent lacks it.
	 */
	private String url = "";

	private void initProgressBar(){
		try {
			final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
			//AbsoluteLayout布局提供了一种绝对定位方式，每个子元素都必须设置坐标，否则子元素位置不会变化，还是在0,0处
			AbsoluteLayout.LayoutParams absoluteLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dp2px(2.0F), 0, 0);
			// WebView extends AbsoluteLayout, so these params put a full-width, 2dp-high bar at
			// (0,0), the top of the page area.
			progressBar.setLayoutParams(absoluteLayoutParams);

			// A colour resource loaded as a drawable gives the bar a solid fill.
			Drawable draw = getResources().getDrawable(R.color.bkg_green);
			progressBar.setProgressDrawable(draw);
			webView.addView(progressBar);
			progressBar.setVisibility(View.VISIBLE);

			// The title callback writes to headerText, so initHeader must run before initWebView,
			// as onCreate does.
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					headerText.setText(title);
					super.onReceivedTitle(view, title);
				}
			});
		} catch (Exception e) {
			// If anything above throws before this point, the chrome client is never set, so
			// neither progress nor titles update.
			e.printStackTrace();
		}
	}

	private void initHeader(){
		headerText = (TextView) findViewById(R.id.header_text);
		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(v -> {onBackClicked(v);});
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView() {
		webView = (WebView) findViewById(R.id.web_view);

		// 设置WebView属性，能够执行Javascript脚本
		webView.setInitialScale(256);
		webView.getSettings().setSupportZoom(false);// 设置是否可以进行缩放
		webView.getSettings().setBuiltInZoomControls(false);// 设置内置的缩放控件。若为false，则该WebView不可缩放
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 无缓存模式

		webView.getSettings().setJavaScriptEnabled(true);//支持js
		webView.getSettings().setUseWideViewPort(true);
		// A wide viewport combined with overview mode scales the page to fit the screen width.
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(false);

		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);    // 设置为false时多媒体可自动播放
		webView.removeJavascriptInterface("searchBoxJavaBridge_");       //a security fix
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logger.log(TAG, "set mix content");
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Every download is routed to openDownloadInBrowser, which may skip it.
		webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) -> { openDownloadInBrowser(downloadUrl, userAgent, contentDisposition, mimeType, contentLength);});
		initProgressBar();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.log(TAG, "onReceivedSslError: " + error.getPrimaryError());
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log(TAG, "shouldOverrideUrlLoading: " + url);

				// 音乐应用的scheme交给外部应用处理
				if(url.startsWith("orpheus:") || url.startsWith("euterpe:") || url.startsWith("mgmusic:")){
					try{
						Uri uri = Uri.parse(url);
						Intent intent = new Intent();
						intent.setData(uri);
						startActivity(intent);
						handledExternally = true;
						return true;
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				// For other URLs, false lets the WebView load normally, and true blocks the load
				// after an external launch.
				return handledExternally;
			}
		});

		// onCreate already runs on the UI thread, so runOnUiThread executes loadUrl immediately.
		runOnUiThread(() -> { loadUrl();});
	}

	private void onBackClicked(View v){
		finish();
	}

	private void openDownloadInBrowser(String url,String userAgent,String contentDisposition,String mimeType,long contentLength) {
		if(!handledExternally) {
			try {
				// VIEW with the BROWSABLE category hands the link to a browser-capable app;
				// failures such as no matching app are only printed.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	private void loadUrl(){
		webView.loadUrl(url);
	}

	@Override
	public void finish() {
		super.finish();
		// Zero resource ids turn off the closing animation; onCreate does the same for opening.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!DeviceUtils.isDarkMode(this)) {/**< 非深色模式时使用浅色状态栏 */
				// Dark status-bar icons on the white bar, only from Android M onward and only
				// outside dark mode.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}
		Intent intent = getIntent();
		if (intent != null){
			url = intent.getStringExtra("url");
		}
		// Set before initHeader and initWebView because both look up views from this layout.
		setContentView(R.layout.activity_common_web);
		initHeader();
		initWebView();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Loads an empty page and clears history before detaching and destroying; setting the
			// field to null makes any later call skip this block.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();

			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Cleared when the user returns, for example from the external app, so links and downloads
		// work again.
		handledExternally = false;
		super.onResume();
	}
}
