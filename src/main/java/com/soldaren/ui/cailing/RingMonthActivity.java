package com.soldaren.ui.cailing;

import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.soldaren.ui.utils.BaseActivity;
import com.soldaren.util.cmcc.CmccRingMonthMgr;

/**
 * The China Mobile ring-month order page: shows the order web page that CmccRingMonthMgr keeps
 * (its shared WebView), where the user confirms the order. The manager closes this page once the
 * order answers; back leaves it without an answer.
 */
public class RingMonthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        setContentView(content);
        WebView webView = CmccRingMonthMgr.getInstance().attachActivity(this);
        if (webView == null) {
            finish();
            return;
        }
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        content.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDestroy() {
        // Gives the shared page back to the manager, which keeps it for the next order.
        CmccRingMonthMgr.getInstance().release();
        super.onDestroy();
    }
}
