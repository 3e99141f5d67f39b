// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): a loaded feed ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * A feed (information-stream) ad that {@link TTAdNative#loadFeedAd} delivered. The stand-in SDK
 * delivers none, so no object of this type is ever made by it.
 */
public interface TTFeedAd extends TTNativeAd {

    /** The ad's own ready view (video ads), or null. */
    View getAdView();
}
