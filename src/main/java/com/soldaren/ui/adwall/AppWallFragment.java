/*
 * Shows a web page inside a fragment and lets the hosting screen route the back key into the
 * page's history. The page address comes from online configuration when that value is non-empty,
 * and from the built-in default otherwise. onCreateView inflates the layout, loads the page and
 * attaches the touch listener and web client. onResume makes the root view focusable and installs
 * the key listener, so key events reach the fragment only after the view is resumed.
 */
package com.soldaren.ui.adwall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

public class AppWallFragment extends Fragment {
    private final static String TAG = "AppWallFragment";
    WebView webView;

    /**
     * Default page, used only when the online parameter "mjb_wall_url" is null or empty.
     */
    private String url = "http://wao.m.taobao.com/main/index.html?page=main&pagemode=2&aladdin_genie_utdid=VFCFW5xn6egDABKk5wYO44ML&aladdin_genie_sdkPvid=VFCFW5xn6egDABKk5wYO44ML014ab7ed24ed2c2e12a3&aladdin_genie_version=1.2.1&aladdin_genie_appKey=YOUR_APP_KEY";

    private View.OnKeyListener keyListener = new WallKeyListener(this);

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Logger.log(TAG, "AppWallFragment onCreateView in");
        long start_time = System.currentTimeMillis();
        View v = inflater.inflate(R.layout.fragment_app_wall, container, false);
        // The online value replaces the default for this view instance; the value is read again on
        // every onCreateView.
        String wallUrl = OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "mjb_wall_url");
        if (wallUrl != null && wallUrl.length() > 0) {
            url = wallUrl;
        }
        webView = (WebView) v.findViewById(R.id.jifen_webview);
        webView.loadUrl(url);
        configureWebView(webView);
        Logger.log(TAG, "AppWallFragment onCreateView out, cost:"+(System.currentTimeMillis()-start_time));
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
	public void onResume() {
        Logger.log(TAG, "onResume");
		super.onResume();
		// The root view must be focusable and hold focus, or the key listener set below would
		// receive no key events.
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(keyListener);
	}


    /**
     * Returns true only when the page had history and navigated back one step; otherwise the
     * caller should handle back itself. keyCode and event are not read.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        return handled;
    }


	private void configureWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(android.view.View.FOCUS_DOWN);
		webView.setOnTouchListener(new WallTouchListener(this));
		webView.setWebViewClient(new WallWebClient(this));
	}
}
