/*
 * One feed ad view that fills the common layout from any of three sources, choosing the branch in
 * fillAd by the item's type or its payload. The Toutiao and Baidu branches read text and image
 * URLs from the item's getters and register the view with the item. The app's own ad branch reads
 * an AdResponse.AdInfo payload, sets its own click listener for stats and a market install, and
 * may send a show event.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.AdStatsUtils;
import com.soldaren.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.util.AdConfig;
import app.feed.ad.AdResponse;
import app.feed.ad.FeedAdManager;
import com.soldaren.ringtone.kernel.Logger;

import java.util.HashMap;

public class ComFeedAdView extends BaseFeedAdView {
    private static final String TAG = "ComFeedAdView";

    public ComFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Same steps as BaiduFeedAdView.fillAd: desc and title are swapped into the two text slots,
     * and clicks on the whole view go to the item.
     */
    private void fillBaiduAd(@NonNull FeedAdManager.FeedAdItem data) {
        titleView.setText(data.getDesc());
        contentView.setText(data.getTitle());
        adIconView.setVisibility(View.VISIBLE);
        adIconView.setImageResource(R.drawable.icon_baidu_ad);
        String imageUrl;
        // Only the image URL is checked with StringUtils; the icon URL is used as-is when the
        // image URL is empty.
        if (!StringUtils.isEmpty(data.getImageUrl())) {
            imageUrl = data.getImageUrl();
        } else {
            imageUrl = data.getIconUrl();
        }
        ImageLoader.getInstance().displayImage(imageUrl, picView, ImageOptions.getInstance().getFeedAdOptions());
        data.registerView(this, clickLayout);
        this.setOnClickListener(data::onClick);
    }

    private void fillAppAd(@NonNull FeedAdManager.FeedAdItem data) {
        // The app's own ad data must be an AdResponse.AdInfo; anything else throws ClassCastException
        // here.
        AdResponse.AdInfo appAd = (AdResponse.AdInfo) data.getAdData();
        titleView.setText(appAd.appName);
        contentView.setText(appAd.desc);
        // INVISIBLE rather than GONE keeps the badge's space, so the text does not shift when the
        // app's own ad replaces a badged source.
        adIconView.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().displayImage(appAd.iconUrl, picView, ImageOptions.getInstance().getFeedAdOptions());
        // On click: logs the click through AdStatsUtils, starts a market install with the package
        // and download URL, and sends an analytics event tagged with package and app name.
        this.setOnClickListener(view -> {
            HashMap<String, String> map = new HashMap<>();
            map.put("package", appAd.packageName);
            map.put("app", appAd.appName);
            AdStatsUtils.logAdClick(appAd.packageName, AdStatsUtils.AdSource.feedad);
            AdStatsUtils.installFromMarket(appAd.packageName, appAd.downloadUrl, appAd.appName);
            MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_app_ad_click", map);
        });
        // This is sent on every fill while AdConfig enables show stats, so refilling the view with
        // the same ad counts it again.
        if (AdConfig.isShowStatEnabled()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("all", "AdShow_melnodex");
            MobclickAgent.onEvent(RingDDApp.getContext(), "feed_ad_v3", map);
        }
    }

    private void fillToutiaoAd(@NonNull FeedAdManager.FeedAdItem data) {
        titleView.setText(data.getTitle());
        contentView.setText(data.getDesc());
        adIconView.setVisibility(View.VISIBLE);
        adIconView.setImageResource(R.drawable.icon_toutiao_ad);
        String imageUrl;
        if (!StringUtils.isEmpty(data.getImageUrl())) {
            imageUrl = data.getImageUrl();
        } else {
            imageUrl = data.getIconUrl();
        }
        ImageLoader.getInstance().displayImage(imageUrl, picView, ImageOptions.getInstance().getFeedAdOptions());
        // Unlike the Baidu branch, no click listener is set on this view, so a listener left by an
        // earlier Baidu or app fill stays attached.
        data.registerView(this, clickLayout);
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdItem data) {
        // Toutiao, Baidu and the app's own ad are handled here. FeedAdView sends GDT to its GDT
        // stub instead.
        if (data.getType() == FeedAdManager.TYPE_TOUTIAO) {
            fillToutiaoAd(data);
        } else if (data.getType() == FeedAdManager.TYPE_BAIDU) {
            fillBaiduAd(data);
        } else if (data.getAdData() instanceof AdResponse.AdInfo) {
            // This branch is picked by payload class rather than getType, and only after both type
            // checks fail.
            fillAppAd(data);
        } else {
            // An item matching no branch is only logged, and the view keeps whatever it showed
            // before.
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
