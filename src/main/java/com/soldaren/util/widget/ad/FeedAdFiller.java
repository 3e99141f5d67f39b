package com.soldaren.util.widget.ad;

import android.support.annotation.NonNull;

import app.feed.ad.FeedAdManager;

/**
 * A view that shows one feed ad.
 */
public interface FeedAdFiller {
    void fillAd(@NonNull FeedAdManager.FeedAdItem data);
}
