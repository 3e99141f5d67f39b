package com.soldaren.ui.adwall;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.umeng.onlineconfig.OnlineConfigAgent;

/**
 * The game wall: the web page of the online config "uc_wall_url".
 */
public class GameWallFragment extends Fragment {
    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WallWebClient(this));
        webView.loadUrl(OnlineConfigAgent.getInstance().getConfigParams(getActivity(), "uc_wall_url"));
        return webView;
    }

    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
