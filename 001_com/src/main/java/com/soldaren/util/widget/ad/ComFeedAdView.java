package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.DisplayOptions;
import com.soldaren.util.AdReporter;
import com.soldaren.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;
import lib.common.ad.core.AdConfig;
import lib.common.ad.core.AppAdManager;
import lib.common.ad.core.FeedAdManager;
import com.soldaren.ringtone.kernel.Logger;

import java.util.HashMap;

/**
 * One view for several ad sources, chosen on each fill, so a reused instance can switch source.
 */
public class ComFeedAdView extends BaseFeedAdView {
    private static final String TAG = "ComFeedAdView";

    public ComFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    private void fillBaiduAd(@NonNull FeedAdManager.FeedAdData data) {
        titleView.setText(data.getDesc());
        contentView.setText(data.getTitle());
        adIconView.setVisibility(View.VISIBLE);
        adIconView.setImageResource(R.drawable.icon_baidu_ad);
        String imageUrl;
        if (!StringUtil.isEmpty(data.getImageUrl())) {
            imageUrl = data.getImageUrl();
        } else {
            imageUrl = data.getIconUrl();
        }
        ImageLoader.getInstance().displayImage(imageUrl, picView, DisplayOptions.getInstance().getFeedAdOptions());
        data.registerView(this, clickLayout);
        this.setOnClickListener(data::handleClick);
    }

    private void fillAppAd(@NonNull FeedAdManager.FeedAdData data) {
        // Source 4 data must carry an AppAdManager.AppAd; anything else throws ClassCastException
        // here.
        AppAdManager.AppAd appAd = (AppAdManager.AppAd) data.getAdData();
        titleView.setText(appAd.appName);
        contentView.setText(appAd.desc);
        adIconView.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().displayImage(appAd.imageUrl, picView, DisplayOptions.getInstance().getFeedAdOptions());
        // Each click reports to AdReporter and Umeng. setOnClickListener replaces any listener
        // from an earlier fill.
        this.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("package", appAd.packageName);
            map.put("app", appAd.appName);
            AdReporter.recordClick(appAd.packageName, AdReporter.ReportType.feedad);
            AdReporter.recordAppClick(appAd.packageName, appAd.downloadUrl, appAd.appName);
            MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
        });
        // Counted once per fill, not per click, and only when show stats are enabled.
        if (AdConfig.isShowStatEnabled()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("all", "AdShow_melnodex");
            MobclickAgent.onEvent(RingDDApp.getContext(), "feed_ad_v3", map);
        }
    }

    private void fillToutiaoAd(@NonNull FeedAdManager.FeedAdData data) {
        titleView.setText(data.getTitle());
        contentView.setText(data.getDesc());
        adIconView.setVisibility(View.VISIBLE);
        adIconView.setImageResource(R.drawable.icon_toutiao_ad);
        String imageUrl;
        if (!StringUtil.isEmpty(data.getImageUrl())) {
            imageUrl = data.getImageUrl();
        } else {
            imageUrl = data.getIconUrl();
        }
        ImageLoader.getInstance().displayImage(imageUrl, picView, DisplayOptions.getInstance().getFeedAdOptions());
        // Unlike the Baidu branch, no click listener is set here.
        data.registerView(this, clickLayout);
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdData data) {
        // Sources 1, 3 and 4 are handled here. FeedAdView sends source 2 to its GDT stub instead.
        if (data.getAdSource() == 1) {
            fillToutiaoAd(data);
        } else if (data.getAdSource() == 3) {
            fillBaiduAd(data);
        } else if (data.getAdSource() == 4) {
            fillAppAd(data);
        } else {
            // An unknown source leaves the views showing whatever the previous fill set.
            Logger.log(TAG, "fillAd: error feed ad type");
        }
    }

    public ComFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
