package com.soldaren.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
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
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.HttpUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.cmcc.CmccCailingManager;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.core.observers.VipListener;
import com.umeng.umzid.pro.dq0;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.core.observer.ObserverCenter;
import com.umeng.umzid.pro.np0;
import com.soldaren.ringtone.kernel.Logger;
import com.umeng.umzid.pro.oi0;
import com.umeng.umzid.pro.op0;

import java.net.URLDecoder;

/**
 * 通用的Webview Activity
 */

public class CommonWebActivity extends BaseActivity {
	private static final String TAG = "CommonWebActivity";
	private WebView webView;
	private TextView headerText;
	public static final int REQUEST_CODE = 24;

	/**
	 * The empty defaults hold only when there is no intent. getStringExtra returns null for a
	 * missing key, so these may be null after onCreate.
	 */
	private String url = "";
	private String listId = "";
	private String ringId = "";
	/**
	 * confirmResult acts only when orderId is non-empty and orderType is nonzero, and the default
	 * 0 disables it.
	 */
	private String orderId;
	private int orderType;
	private String logParams = "";

	@Override
	public void finish() {
		super.finish();
		// Passing zero animations removes the window transition on close, matching onCreate.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		StatusBarUtil.setColor(this, ColorUtils.getColor(R.color.white), 0);
		// Dark status bar icons are requested only on API 23 and above, where this flag exists,
		// and only outside dark mode, so they stay visible on the white bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isDarkMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			ringId = intent.getStringExtra("ring_id");
			listId = intent.getStringExtra("list_id");
			orderId = intent.getStringExtra("order_id");
			orderType = intent.getIntExtra("order_type", 0);
			logParams = intent.getStringExtra("log_params");
		}
		// Extras are read first because setupWebView loads url. bindViews must run before
		// setupWebView, since its title callback writes to headerText.
		setContentView(R.layout.activity_common_web);

		bindViews();
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is blanked and its history cleared, then it is detached from its parent
			// before destroy(). The field is nulled afterwards.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}

		super.onDestroy();
	}

	private void bindViews() {
		headerText = (TextView) findViewById(R.id.header_text);

		ImageButton backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Adds a 2 dp horizontal bar at the WebView's top-left and installs the WebChromeClient that
	 * drives it and the header title. Any exception is only printed, leaving the page without the
	 * bar or title updates.
	 */
	private void setupProgressBar() {
		try {
			// 加载进度条
			final ProgressBar progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			progressBar
					.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							DeviceUtils.dip2px(2.0F), 0, 0));
			progressBar.setProgressDrawable(this.getResources()
					.getDrawable(R.color.bkg_green));
			webView.addView(progressBar);
			progressBar.setVisibility(View.VISIBLE);
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					super.onProgressChanged(view, newProgress);
					// For example, progress 40 shows the bar at 40 and 100 hides it. A later
					// navigation reporting under 100 shows it again.
					if (newProgress == 100) {
						// 网页加载完成
						progressBar.setVisibility(View.GONE);
					} else {
						// 加载中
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
			e.printStackTrace();
		}
	}

	/**
	 * Asks CmccCailingManager about the user's phone number and writes the outcome into the shared
	 * UserInfo. In e a failure toast is shown, vip type is forced to 0, the user is passed to
	 * oi0.h().I, and VIP observers get 0.
	 */
	private void checkVipStatus() {

		final UserInfo userInfo = oi0.h().A();

		CmccCailingManager.getInstance().checkUserStatus(new np0() {
			@Override
			public void e(final op0.b data) {
				ToastUtils.showToast("检查用户信息失败");
				userInfo.setVipType(0);
				oi0.h().I(userInfo);
				ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
					@Override
					public void call() {
						observer.onVipStateChanged(0);
					}
				});

			}

			@Override
			public void h(final op0.b data) {
				// Results of any other type are ignored, leaving userInfo untouched. For example,
				// d.c() true and c.c() false give vip 1, cailing 0 and login type 1.
				if (data instanceof op0.d) {
					op0.d customerData = (op0.d) data;
					if (customerData.d.c()) {
						userInfo.setVipType(1);
						// Observers are notified before the updated user is passed to oi0.h().I
						// below.
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
							@Override
							public void call() {
								observer.onVipStateChanged(1);
							}
						});
					} else {
						userInfo.setVipType(0);
						ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_VIP, new ObserverCenter.ObserverCallback<VipListener>() {
							@Override
							public void call() {
								observer.onVipStateChanged(0);
							}
						});
					}
					if (customerData.c.c()) {
						userInfo.setCailingType(1);
					} else {
						userInfo.setCailingType(0);
					}

					userInfo.setLoginType(1);
					oi0.h().I(userInfo);
				}
			}

		}, userInfo.getPhoneNum(), false);
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void setupWebView() {
		webView = (WebView) findViewById(R.id.web_view);
		webView.setInitialScale(256);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// With no cache and app cache off, each load fetches from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Set WebView properties
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);//wide viewport
		webView.getSettings().setLoadWithOverviewMode(true);//load with overview
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);

		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(false);

		// These three names are removed, so the only object this code exposes to page script is
		// JsBridge as "ringTone".
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.addJavascriptInterface(new JsBridge(), "ringTone");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logger.debug(TAG,  "set mix content");
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// This must follow the assignment of webView, because it adds the bar to the view and sets
		// its chrome client.
		setupProgressBar();

		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 证书校验失败时取消加载
			 * @param view
			 * @param handler
			 * @param error
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Logger.debug(TAG,  "onReceivedSslError: " + error.getPrimaryError());
				// The error code is only logged.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Matching uses contains, so the marker anywhere in the URL triggers it. The
				// openvip request runs asynchronously, and the status check starts without waiting
				// for it. The decoded URL is only logged.
				if (url.contains("ddip://ddbb/w2c_cm_open_vip")) {
					String decodeUrl = URLDecoder.decode(url);
					submitOpenVipRequest();
					Logger.debug(TAG,  decodeUrl);
					checkVipStatus();
					return true;
				}
				if(url.contains("ddip://ddbb/w2c_close_window")) {
					finish();
					return true;
				}

				// Every other URL is loaded into this same WebView, and returning true means the
				// WebView does not handle it itself as well.
				view.loadUrl(url);
				return true;
			}
		});

		// onCreate runs on the UI thread, so runOnUiThread executes this load at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Builds the openvip query from the stored user and device details and sends it on
	 * AsyncExecutor; the response is only logged. Login types 5, 1, 3 and 2 map to weixin, phone,
	 * weibo and qq, and any other value leaves 3rd empty.
	 */
	private void submitOpenVipRequest() {
		UserInfo userInfo = oi0.h().A();
		String imsi = CommonUtils.getImsi();
		String st = CommonUtils.getServiceProvider().toString();
		String type = "";

		int loginType = userInfo.getLoginType();
		switch (loginType) {
			case 5:
				type = "weixin";
				break;

			case 1:
				type = "phone";
				break;

			case 3:
				type = "weibo";
				break;

			case 2:
				type = "qq";
				break;
		}

		// Each pair starts with "&". For example, login type 2 with ring id "r1" gives
		// "...&3rd=qq&rid=r1&viptype=cm_open_vip...". A null ringId is appended as the text
		// "null".
		final StringBuffer params = new StringBuffer();
		params.append("&newimsi=").append(imsi)
				.append("&phone=").append(userInfo.getPhoneNum())
				.append("&st=").append(st)
				.append("&3rd=").append(type)
				.append("&rid=").append(ringId)
				.append("&viptype=").append("cm_open_vip")
				.append("&cm_uid=").append(CmccCailingManager.getInstance().getUid());

		AsyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String res = HttpUtils.request("openvip", params.toString());
				Logger.debug(TAG,  "res:" + res);
			}
		});


	}

	public class JsBridge {
		@JavascriptInterface public void closeWindow() {
			finish();
		}

		@JavascriptInterface public void confirmResult() {
			Logger.debug(TAG, "confirmResult: ");
			// For example, orderId "123" with orderType 2 calls dq0.A().K with the order, ring id
			// and log params after 1000 ms. An empty orderId or orderType 0 does nothing.
			if (!StringUtils.isEmpty(orderId) && orderType != 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dq0.A().K(orderId, orderType, ringId, logParams);
					}
				}, 1000);
			}
		}
	}
}
