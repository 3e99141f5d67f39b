/*
 * Hosts an in-app WebView browser that opens the page named by the launching Intent's "url" extra
 * and also keeps its "keyword" extra. onCreate sets up a custom title bar with back, forward,
 * refresh and exit buttons and a progress bar. It passes page, touch, download and chrome events
 * to separate listener objects that are each built with this activity. The hardware back key walks
 * the WebView's history before it closes the activity, and onResume and onPause forward to
 * MobclickAgent.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.wallpaper.utils.ResourceUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 内置浏览器
 */
public class BdImgActivity extends Activity {

	
	WebView webView;
	ImageButton backButton;
	ImageButton forwardButton;
	ProgressBar loadingProgress;
	TextView titleText;
	final Activity activity = this;	
	
	String pageUrl = "";	// 当前的URL
	String searchKeyword = "";
	static final String logTag = BdImgActivity.class.getSimpleName();
	
	private ImageButton exitButton;
	private ImageButton refreshButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects the request.
		// The custom title layout is applied only after the content view exists, through
		// setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		// 使用自定义标题栏

		setContentView(ResourceUtils.getResId(getPackageName(), "layout", "wallpaperdd_bdimg_activity"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, 
				ResourceUtils.getResId(getPackageName(), "layout", "wallpaperdd_bdimg_activity_title"));
		
		// 设置退出按钮
		exitButton = (ImageButton) findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_btn_exit_web_activity"));
		exitButton.setOnClickListener(new ExitClickListener(this));
		
		
		
		// 设置后退按钮
		backButton = (ImageButton) this.findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_web_back"));
		// Back and forward both start disabled because nothing has been visited when the activity
		// opens.
		backButton.setEnabled(false);
		backButton.setOnClickListener(new BackClickListener(this));
		
		// 设置前进按钮
		forwardButton = (ImageButton) this.findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_web_forward"));
		forwardButton.setEnabled(false);
		forwardButton.setOnClickListener(new ForwardClickListener(this));
		
		// 设置刷新按钮
		refreshButton = (ImageButton) this.findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_web_refresh"));
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		
		// 获取进度条控件
		loadingProgress = (ProgressBar) this.findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_progressWebLoading"));
		titleText = (TextView) this.findViewById(ResourceUtils.getResId(getPackageName(), "id","bdimg_textWebActivityTitle"));
		
		// The progress bar starts hidden.
		loadingProgress.setVisibility(View.GONE);
		
		// 获取需要打开的网页地址
		Intent intent = getIntent();
		// homeUrl is read only once, here. It is passed unchanged to loadUrl at the end of
		// onCreate.
		final String homeUrl = intent.getStringExtra("url");
		searchKeyword = intent.getStringExtra("keyword");	// 外部传递过来的keyword
		
		// 打开网页

		webView = (WebView) this.findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_webview_window"));

		
		// JavaScript and zoom are switched on in the WebView's settings before the first page is
		// requested.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WebTouchListener(this));
		webView.setDownloadListener(new WebDownloadListener(this, (byte) 0));
		webView.setWebChromeClient(new WebChromeListener(this));
		webView.setWebViewClient(new WebViewClientImpl(this));
		// The page is loaded only after every client and listener is attached, so they also
		// receive the callbacks for the first page.
		webView.loadUrl(homeUrl);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	

	/**
	 * 用于处理点击设备上的按钮的操作，比如点击"返回"
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed by returning true. It steps back one entry in the
		// WebView history when there is one, and otherwise finishes the activity. Every other key
		// falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// This looks up the same view id as the webView field assigned in onCreate.
			WebView webView = (WebView) findViewById(ResourceUtils.getResId(getPackageName(), "id", "bdimg_webview_window"));
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Logger.log(logTag, "finish()");
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle method calls the superclass first and then forwards the same event to
        // MobclickAgent.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
