/*
 * Abstract FrameLayout base for the feed ad views here, joining a view to the FeedAdFiller
 * contract so that FeedAdView can hand any ad item to fillAd without knowing the concrete layout.
 */
package com.soldaren.util.widget.ad;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class AbsFeedAdView extends FrameLayout implements FeedAdFiller {
    public AbsFeedAdView(@NonNull Context context) {
        super(context);
    }

    public AbsFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsFeedAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
