package app.lib.module.listener;

import com.umeng.umzid.pro.BaseObserver;

/**
 * Observer of OBSERVER_FEED_AD: feed ads for a list kind were loaded (1 ring list, 2 favourites,
 * 3 comments, 4 toutiao).
 */
public interface FeedAdListener extends BaseObserver {

    void onFeedAdLoaded(int feedType);
}
