/*
 * Shows a web page whose address comes from the fragment's "url" argument and loads it only after
 * both the view exists and the LazyFragment base reports the page visible. onCreateView sets
 * viewCreated and calls loadData, and setUserVisibleHint calls loadData through lazyLoad, so
 * whichever happens second does the single load; urlLoaded prevents a second load and
 * onDestroyView clears it. The WebViewClient decides each navigation: URLs that UrlUtils.isAppUrl
 * accepts go to UrlUtils.handleAppUrl, the current page and URLs containing it stay in this
 * WebView, and other pages open in WebViewActivity. If building the view throws, an analytics
 * event is sent and the base fragment's view is returned instead.
 */
package com.soldaren.ui.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.UrlUtils;
import com.soldaren.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

public class HtmlFragment extends LazyFragment {
	private static final String TAG = "HtmlFragment";
	private boolean viewCreated; // 布局是否已经创建出来
	private boolean urlLoaded; // 页面是否已经请求加载
	private String url;
	private String defaultUrl = "http://music.example/malbum/serv/billboard" +
			".php?create=1&ddsrc=ring_gzh&needstory=1" ;
	/**
	 * The formatted URL last passed to loadUrl; the client compares each navigation against it,
	 * and while it is null every URL that is not an app URL stays in the WebView.
	 */
	private String loadedUrl;

	private WebView webView;
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself, so branches that open
			// something elsewhere keep true and branches that should navigate in place set false.
			boolean handle = true;
			Logger.d(TAG, "override url:" + url);
			if (UrlUtils.isAppUrl(url)) {
				if (url.contains("w2c_open_webview")) {
					PlayerService service = PlayerManager.getInstance().getPlayerService();
					if (service != null && service.isPlaying()) {
						service.pause();
					}
				}
				UrlUtils.handleAppUrl(getActivity(), url);
			} else if (loadedUrl != null && url != null) {
				// Containment also keeps variants of the loaded page: if loadedUrl is P, then P +
				// "#top" contains P and stays here, while any other page opens a new
				// WebViewActivity.
				if (loadedUrl.equals(url) || url.contains(loadedUrl)) {
					// 与已加载的页面相同或在其内部刷新，交给 webview 自己处理
					Logger.d(TAG, "same url or refresh inside");
					handle = false;
				} else {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", url);
					getActivity().startActivity(intent);
				}
			} else { // 其他协议交给webview自己去处理
				handle = false;
			}
			return handle;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		View view = null;
		try {
			view = inflater.inflate(R.layout.html_frag_layout, container, false);
			webView = (WebView) view.findViewById(R.id.webview_content);

			Bundle bundle = getArguments();
			if (bundle != null && bundle.getString("url") != null) {
				url = bundle.getString("url");
				// The install source is appended with the right separator, so "a?b=1" becomes
				// "a?b=1&isrc=<source>" and "a" becomes "a?isrc=<source>".
				if (url.contains("?")) {
					url = url + "&isrc="+CommonUtils.getInstallSource();
				} else {
					url = url + "?isrc="+ CommonUtils.getInstallSource();
				}
				Logger.d(TAG, "url:" + url);
				WebSettings settings = webView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setBuiltInZoomControls(false);
				settings.setDomStorageEnabled(true);
				settings.setSupportZoom(false);

				// setMixedContentMode exists only from Lollipop on; it lets a secure page load
				// insecure resources.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					webView.getSettings()
							.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
				}
				webView.requestFocus(View.FOCUS_DOWN);
				webView.setWebViewClient(webViewClient);
			} else {
				Logger.e(TAG,"url is null");
			}

			// Set before loadData so the page loads now if already visible, or later from
			// lazyLoad; it is set even when no url argument was given.
			viewCreated = true;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.onEvent(RingDDApp.getContext(), "kuaixiu_wall_crash");
			view = super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing both flags makes a recreated view load its page again once visible.
		viewCreated = false;
		urlLoaded = false;
	}

	@Override
	protected void loadData() {
		if (viewCreated && visibleToUser) {
			if (!urlLoaded && webView != null) {
				// loadedUrl holds the formatted form, which is the form navigations are compared
				// against.
				String finalUrl = UrlUtils.formatUrl(url);
				loadedUrl = finalUrl;
				webView.loadUrl(finalUrl);
				Logger.d(TAG, "final url:" + finalUrl);
				urlLoaded = true;
			}
		}
	}
}
