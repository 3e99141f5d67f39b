// Stand-in for the Baidu mobads SDK (not on Maven Central): the splash ad's callbacks.
package com.baidu.mobads;

/**
 * Callbacks of a {@link SplashAd}. The stand-in SDK has no ads, so only {@link #onAdFailed} is
 * ever called.
 */
public interface SplashAdListener {

    /** The ad was shown and has closed; the host moves on. */
    void onAdDismissed();

    /** No ad could be shown; {@code reason} says why. */
    void onAdFailed(String reason);

    /** The ad is on screen. */
    void onAdPresent();

    /** The user clicked the ad. */
    void onAdClick();
}
