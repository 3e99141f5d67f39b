// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): the ad request interface.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Requests ads; made by {@link TTAdManager#createAdNative}. The stand-in SDK has no ad to serve.
 */
public interface TTAdNative {

    /** Requests feed ads for {@code slot}; the result goes to {@code listener}. */
    void loadFeedAd(AdSlot slot, FeedAdListener listener);

    /** Callbacks of a feed ad request. */
    interface FeedAdListener {

        /** No ad could be loaded; {@code code} and {@code message} say why. */
        void onError(int code, String message);

        /** Ads were loaded. */
        void onFeedAdLoad(List<TTFeedAd> ads);
    }
}
