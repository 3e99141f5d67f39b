/*
 * Shows a shopping wall either as an SDK view attached to a container or as a web page, chosen
 * once by server configuration. onCreateView inflates the layout, keeps the web view and
 * container, posts a WallRunnable on the handler 100 ms later, and picks the page address.
 * loadContent does the actual load at most once per fragment instance, guarded by the loaded flag.
 * The SDK path initialises the SDK with the application instance before attaching it to the
 * container with the slot id. The web path simply loads the chosen address.
 */
package com.soldaren.ui.adwall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telnenor.mobile.sdk.MmuSDK;
import com.telnenor.mobile.sdk.config.ContainerProperties;
import com.telnenor.mobile.sdk.config.MmuSDKFactory;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.ServerConfig;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class EbusinessWallFragment extends Fragment {
	private final static String TAG = "EbusinessWallFragment";

	/**
	 * Set on the first loadContent call and never cleared, so later calls do nothing even if the
	 * view is recreated.
	 */
	private boolean loaded;

	private final static String SLOT_ID = "YOUR_SLOT_ID";
	RelativeLayout container;
	WebView webView;

	/**
	 * Built when the fragment object is created, with the mc value and the IMEI as device_id.
	 */
	private String url = "http://w.m.taobao.com/api/wap?slot_id=YOUR_WAP_SLOT_ID&resource_type=itemlist&mc="
			+ DeviceUtils.getMc() + "&device_id=" + DeviceUtils.getImei();


	private WallHandler handler = new WallHandler();

	/**
	 * Handles no messages; it exists only to post the delayed runnable.
	 */
	private class WallHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "EbusinessWallFragment onCreateView in");
		long start_time = System.currentTimeMillis();
		View v = inflater.inflate(R.layout.fragment_ebusiness_wall, container,
				false);
		webView = (WebView) v.findViewById(R.id.taoBaoViewWeb);
		this.container = (RelativeLayout) v.findViewById(R.id.taoBaoView);

		// The runnable runs 100 ms after the view is created rather than during onCreateView.
		handler.postDelayed(new WallRunnable(this), 100);

		// A non-empty online "taobao_url" replaces the default, with mc and imei appended; for
		// example a base of "x?a=1" becomes "x?a=1&mc=<mc>&imei=<imei>".
		String _url = OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "taobao_url");
		if (!TextUtils.isEmpty(_url)) {
			url = _url + "&mc=" + DeviceUtils.getMc() + "&imei=" + DeviceUtils.getImei();
			Logger.log(TAG, "url:" + url);
		}
		Logger.log(TAG, "EbusinessWallFragment onCreateView out, cost:"+(System.currentTimeMillis()-start_time));
		return v;
	}

	/**
	 * The order matters: init and accountServiceInit run on the application instance before
	 * attach, which places the SDK content into the given container for the slot pid.
	 */
	private void attachMmuSdk(ViewGroup container, String pid) {
		MmuSDK mmuSDK = MmuSDKFactory.getMmuSDK();
		mmuSDK.init(RingDDApp.getInstance());
		mmuSDK.accountServiceInit(RingDDApp.getInstance());
		ContainerProperties ep = new ContainerProperties(this.getActivity(),
				pid, container);
		mmuSDK.attach(ep);
	}

	/**
	 * Only the first call loads anything.
	 */
	public void loadContent() {
		if (!loaded) {
			loaded = true;

			if (isSdkWallEnabled()) {
				Logger.log(TAG, "taobao sdk view begin load");
				attachMmuSdk(container, SLOT_ID);
				Logger.log(TAG, "taobao sdk view finish load");
			} else {
				Logger.log(TAG, "taobao web view begin load");
				webView.loadUrl(url);
				Logger.log(TAG, "taobao web view finish load");
			}
		}
	}

	/**
	 * Always false, so the back key is never consumed by this fragment.
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		return false;
	}


	/**
	 * Only the value "web", in any letter case, selects the web view; any other value, such as
	 * "sdk", selects the SDK wall.
	 */
	final boolean isSdkWallEnabled() {
		String wallType = ServerConfig.getInstance().getString("taobao_wall_type");
		if(wallType.equalsIgnoreCase("web")){
			return false;
		}
		return true;
	}

	/**
	 * Same set-up as the other wall: JavaScript on, scroll bars overlaid, focus requested, and
	 * wall touch and client handlers bound to this fragment.
	 */
	final void configureWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new WallTouchListener(this));
		webView.setWebViewClient(new WallWebClient(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
