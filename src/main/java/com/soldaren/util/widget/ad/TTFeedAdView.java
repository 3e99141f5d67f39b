/*
 * Fills the shared feed ad layout with a Toutiao ad: title and description in their own slots, the
 * Toutiao badge shown, and the image URL, or the icon URL if that is empty, loaded into the
 * picture. The item is then registered against this view and its click area.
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
 * Toutiao feed ad on the shared layout; matches the toutiao branch of ComFeedAdView.
 */
public class TTFeedAdView extends BaseFeedAdView {
    public TTFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdItem data) {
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
        // No click listener is set on the view itself, unlike BaiduFeedAdView, so click handling
        // rests on the item's registration alone.
        data.registerView(this, clickLayout);
    }

    public TTFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
