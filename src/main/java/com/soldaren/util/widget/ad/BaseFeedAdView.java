/*
 * Abstract base that inflates the common feed ad layout into itself. It looks up the click area,
 * picture, ad badge, title and content views once and keeps them as protected final fields for
 * subclasses to fill in fillAd. Every constructor funnels into the three-argument one, so the
 * lookup runs once per instance.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.R;

public abstract class BaseFeedAdView extends AbsFeedAdView {
    protected final View clickLayout;
    protected final ImageView picView;
    protected final ImageView adIconView;
    protected final TextView titleView;
    protected final TextView contentView;

    public BaseFeedAdView(@NonNull Context context) {
        this(context, null);
    }

    public BaseFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below only work after this line.
        FrameLayout.inflate(context, R.layout.layout_feed_ad_common, this);
        clickLayout = findViewById(R.id.click_layout);
        picView = findViewById(R.id.pic);
        adIconView = findViewById(R.id.ad_icon);
        titleView = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
    }


}
