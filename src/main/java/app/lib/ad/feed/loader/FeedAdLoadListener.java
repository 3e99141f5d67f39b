package app.lib.ad.feed.loader;

import java.util.List;

/**
 * Result of one {@link AdLoader#loadAd()} of feed ads of type {@code T}.
 */
public interface FeedAdLoadListener<T> {

    /** The request failed; {@code code} and {@code message} are the ad network's. */
    void onError(int code, String message);

    /** The request brought {@code ads}. */
    void onFeedAdLoad(List<T> ads);
}
