// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): GDT unified native ad callbacks.
package com.melnodex.mobads.gdt.nativ;

import com.melnodex.mobads.gdt.IGdtAdError;

import java.util.List;

/**
 * Callbacks of an {@link IGdtNativeUnifiedAD} load.
 */
public interface IGdtNativeADUnifiedListener {

    /** Ads were loaded. */
    void onADLoaded(List<IGdtNativeUnifiedADData> list);

    /** No ad could be loaded; {@code error} says why. */
    void onNoAD(IGdtAdError error);
}
