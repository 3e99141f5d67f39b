// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): one picture of an ad.
package com.bytedance.sdk.openadsdk;

/**
 * A picture of a {@link TTFeedAd}. The stand-in SDK delivers no ads, so none is ever made by it.
 */
public interface TTImage {

    /** Whether the picture has a usable URL and size. */
    boolean isValid();

    String getImageUrl();
}
