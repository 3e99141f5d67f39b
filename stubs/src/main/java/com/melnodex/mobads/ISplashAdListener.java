// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): splash ad callbacks.
package com.melnodex.mobads;

/**
 * Callbacks of a DuoMob (Baidu) splash ad, as the ad jar's splash wrapper calls them.
 */
public interface ISplashAdListener {

    /** The ad was shown and has closed; the host moves on. */
    void onAdDismissed();

    /** No ad could be shown; {@code reason} says why. */
    void onAdFailed(String reason);

    /** The ad is on screen. */
    void onAdPresent();

    /** The user clicked the ad. */
    void onAdClick();
}
