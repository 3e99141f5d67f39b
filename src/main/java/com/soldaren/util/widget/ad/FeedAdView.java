/*
 * Outer feed ad row that holds a serial-number label, a close button and two lazily inflated child
 * ad views, one for GDT ads and one for every other source. fillAd picks the child by ad type,
 * inflates its ViewStub on first use, hides the other child and lets it do the filling.
 * setCloseListener stores the listener and tags the close button with the row position, which
 * onCloseClicked reads back on a tap.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.soldaren.ringtone.R;

import app.feed.ad.FeedAdManager;

public class FeedAdView extends AbsFeedAdView {
    public interface OnCloseListener {
        void onClose(int position);
    }

    private final TextView serialView;
    private final View closeView;
    private AbsFeedAdView gdtAdView;
    private AbsFeedAdView commonAdView;
    private OnCloseListener closeListener;

    public FeedAdView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Does nothing until setCloseListener has run, because both the listener and the Integer tag
     * come from it.
     */
    private void onCloseClicked(View v) {
        if (closeListener != null) {
            Object tag = closeView.getTag();
            if (tag instanceof Integer) {
                closeListener.onClose((Integer) tag);
            }
        }
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdItem data) {
        // GDT ads use the GDT layout, every other source the common one
        if (data.getType() == FeedAdManager.TYPE_GDT) {
            if (gdtAdView == null) {
                // ViewStub.inflate removes the stub, so a later findViewById for gdtStub would
                // return null; the inflated view is cached so this runs once. The cast requires
                // the stub layout's root to be an AbsFeedAdView.
                gdtAdView = (AbsFeedAdView) ((ViewStub) findViewById(R.id.gdtStub)).inflate();
            }
            if (commonAdView != null) {
                commonAdView.setVisibility(GONE);
            }
            gdtAdView.setVisibility(VISIBLE);
            gdtAdView.fillAd(data);
        } else {
            if (commonAdView == null) {
                // Same one-time inflation as the GDT stub; switching between sources only toggles
                // visibility after both exist.
                commonAdView = (AbsFeedAdView) ((ViewStub) findViewById(R.id.commonStub)).inflate();
            }
            if (gdtAdView != null) {
                gdtAdView.setVisibility(GONE);
            }
            commonAdView.setVisibility(VISIBLE);
            commonAdView.fillAd(data);
        }
    }

    public void setCloseListener(int position, OnCloseListener listener) {
        closeListener = listener;
        closeView.setTag(position);
    }

    public void setCloseVisible(boolean b) {
        closeView.setVisibility(b ? VISIBLE : GONE);
    }

    public void setSerialText(String serialText) {
        serialView.setText(serialText);
    }

    public FeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        FeedAdView.inflate(context, R.layout.layout_feed_ad_view, this);
        serialView = findViewById(R.id.sn);
        closeView = findViewById(R.id.closeAd);
        closeView.setOnClickListener(this::onCloseClicked);
    }
}
