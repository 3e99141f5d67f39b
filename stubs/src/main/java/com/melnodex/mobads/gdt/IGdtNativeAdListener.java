// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): GDT native ad callbacks.
package com.melnodex.mobads.gdt;

import java.util.List;

/**
 * Callbacks of an {@link IGdtNativeAd} load.
 */
public interface IGdtNativeAdListener {

    /** No ad could be loaded; {@code errCode} says why. */
    void onNoAD(int errCode);

    /** A loaded ad's state changed (e.g. its app download). */
    void onADStatusChanged(IGdtNativeAdDataRef adData);

    /** Ads were loaded. */
    void onADLoaded(List<IGdtNativeAdDataRef> adList);

    /** A loaded ad failed (e.g. on click). */
    void onADError(IGdtNativeAdDataRef adData, int errCode);
}
