// Stand-in for the Douyin content (DP) SDK (not served): the "page failed" view with a retry button.
package com.bytedance.sdk.dp.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A tip and a retry button, hidden until {@link #show(boolean)}. */
public class DPErrorView extends LinearLayout {
    private final TextView tip;
    private final TextView retry;

    public DPErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tip = new TextView(context);
        retry = new TextView(context);
        retry.setText("重试");
        addView(tip);
        addView(retry);
        setVisibility(GONE);
    }

    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void setTipText(String text) {
        tip.setText(text);
    }

    public void setTipColor(int color) {
        tip.setTextColor(color);
    }

    public void setBtnTvColor(int color) {
        retry.setTextColor(color);
    }

    public void setRetryListener(View.OnClickListener listener) {
        retry.setOnClickListener(listener);
    }
}
