/*
 * Fills the GDT feed ad layout, which wraps its content in a NativeAdContainer and holds both a
 * MediaView and a picture. The text and an image URL with an icon fallback come from the item's
 * getters, and the item is then registered against the container and click area. When the item's
 * ad pattern type is 2, the MediaView is shown, bound and started while the picture stays visible;
 * otherwise the MediaView is hidden.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ImageOptions;
import com.soldaren.util.StringUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.feed.ad.FeedAdManager;

public class GdtFeedAdView extends AbsFeedAdView {
    private final NativeAdContainer adContainer;
    private final MediaView mediaView;
    private final ImageView picView;
    private final TextView titleView;
    private final TextView contentView;
    private final View clickLayout;

    public GdtFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    @Override
    public void fillAd(@NonNull FeedAdManager.FeedAdItem data) {
        titleView.setText(data.getTitle());
        contentView.setText(data.getDesc());
        String imageUrl;
        if (!StringUtils.isEmpty(data.getImageUrl())) {
            imageUrl = data.getImageUrl();
        } else {
            imageUrl = data.getIconUrl();
        }
        ImageLoader.getInstance().displayImage(imageUrl, picView, ImageOptions.getInstance().getFeedAdOptions());
        // Registration uses adContainer rather than this view, unlike the common-layout views.
        data.registerView(adContainer, clickLayout);
        if (data.getAdPatternType() == 2) {
            mediaView.setVisibility(VISIBLE);
            picView.setVisibility(VISIBLE);
            data.bindMediaView(mediaView);
            data.startVideo();
            mediaView.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because FeedAdView refills the same instance, so
            // a MediaView shown for an earlier type-2 item must be hidden again.
            mediaView.setVisibility(GONE);
            picView.setVisibility(VISIBLE);
        }
    }

    public GdtFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GdtFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // FeedAdView.inflate resolves to the static View.inflate and attaches the GDT layout to
        // this view before the lookups below.
        FeedAdView.inflate(context, R.layout.layout_feed_ad_gdt, this);
        adContainer = findViewById(R.id.ad_container);
        mediaView = findViewById(R.id.media_view);
        picView = findViewById(R.id.pic);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        clickLayout = findViewById(R.id.click_layout);
    }

}
