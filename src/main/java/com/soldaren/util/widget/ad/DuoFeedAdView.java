/*
 * Fills the shared feed ad layout from the app's own ad payload, an AdResponse.AdInfo carried by
 * the item, rather than from the item's getters. It shows the app name and description, hides the
 * badge while keeping its space, and loads the icon URL into the picture. Its click listener
 * records the click and starts a market install, and when AdConfig enables show stats, each fill
 * also sends a show event.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.AdStatsUtils;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.util.AdConfig;
import app.feed.ad.AdResponse;
import app.feed.ad.FeedAdManager;

import java.util.HashMap;

/**
 * Feed view built from an AppAd payload rather than the data getters; matches the app-ad branch
 * of ComFeedAdView.
 */
public class DuoFeedAdView extends BaseFeedAdView {

    public DuoFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdItem data) {
        // Throws ClassCastException if the data does not carry an AdResponse.AdInfo.
        AdResponse.AdInfo appAd = (AdResponse.AdInfo) data.getAdData();
        titleView.setText(appAd.appName);
        contentView.setText(appAd.desc);
        adIconView.setVisibility(View.INVISIBLE);
        // The picture slot shows the app icon, with no fallback from another URL.
        ImageLoader.getInstance().displayImage(appAd.iconUrl, picView, ImageOptions.getInstance().getFeedAdOptions());
        // The lambda captures appAd, and each fill replaces the listener, so a click reports the
        // ad filled most recently into this view.
        setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("package", appAd.packageName);
            map.put("app", appAd.appName);
            AdStatsUtils.logAdClick(appAd.packageName, AdStatsUtils.AdSource.feedad);
            AdStatsUtils.installFromMarket(appAd.packageName, appAd.downloadUrl, appAd.appName);
            MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
        });
        // Counted per fill rather than per display, so rebinding the same ad sends a second show
        // event.
        if (AdConfig.isShowStatEnabled()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("all", "AdShow_melnodex");
            MobclickAgent.onEvent(RingDDApp.getContext(), "feed_ad_v3", map);
        }
    }

    public DuoFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuoFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
