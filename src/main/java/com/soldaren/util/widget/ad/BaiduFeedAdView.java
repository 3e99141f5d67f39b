/*
 * Fills the shared feed ad layout with a Baidu ad: the description in the title slot, the title in
 * the content slot, the Baidu badge, and an image that falls back to the icon URL. The item is
 * registered against this view and its click area, and clicks on the whole view are forwarded to
 * the item's onClick.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.feed.ad.FeedAdManager;

/**
 * Baidu feed ad on the shared layout; matches the Baidu branch of ComFeedAdView.
 */
public class BaiduFeedAdView extends BaseFeedAdView {
    public BaiduFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdItem data) {
        // Desc goes to titleView and title to contentView, the reverse of TTFeedAdView and
        // GdtFeedAdView.
        titleView.setText(data.getDesc());
        contentView.setText(data.getTitle());
        adIconView.setVisibility(View.VISIBLE);
        adIconView.setImageResource(R.drawable.icon_baidu_ad);
        String imageUrl;
        // Uses the icon URL when StringUtils reports the image URL as empty.
        if (!StringUtils.isEmpty(data.getImageUrl())) {
            imageUrl = data.getImageUrl();
        } else {
            imageUrl = data.getIconUrl();
        }
        ImageLoader.getInstance().displayImage(imageUrl, picView, ImageOptions.getInstance().getFeedAdOptions());
        data.registerView(this, clickLayout);
        // Each fillAd call replaces this listener, so the view forwards clicks to the item filled
        // last.
        this.setOnClickListener(data::onClick);
    }

    public BaiduFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaiduFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
