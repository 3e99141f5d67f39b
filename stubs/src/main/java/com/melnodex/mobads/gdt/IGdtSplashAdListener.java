// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): GDT splash ad callbacks.
package com.melnodex.mobads.gdt;

/**
 * Callbacks of a DuoMob GDT splash ad, as the ad jar's splash wrapper calls them.
 */
public interface IGdtSplashAdListener {

    /** The ad is on screen. */
    void onADPresent();

    /** The user clicked the ad. */
    void onADClicked();

    /** The ad was shown and has closed; the host moves on. */
    void onADDismissed();

    /** No ad could be shown; {@code errCode} says why. */
    void onNoAD(int errCode);

    /** Countdown tick while the ad shows: milliseconds left. */
    void onADTick(long millisUntilFinished);
}
