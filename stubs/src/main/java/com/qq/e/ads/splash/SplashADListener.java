// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): the splash ad's callbacks.
package com.qq.e.ads.splash;

/**
 * Callbacks of a {@link SplashAD}. The stand-in SDK has no ads, so only {@link #onNoAD} is ever
 * called.
 */
public interface SplashADListener {

    /** The ad is on screen. */
    void onADPresent();

    /** The user clicked the ad. */
    void onADClicked();

    /** Countdown tick while the ad shows: milliseconds left. */
    void onADTick(long millisUntilFinished);

    /** The ad was shown and has closed; the host moves on. */
    void onADDismissed();

    /** No ad could be shown; {@code errCode} says why ({@link SplashAD#ERROR_NO_AD}). */
    void onNoAD(int errCode);
}
