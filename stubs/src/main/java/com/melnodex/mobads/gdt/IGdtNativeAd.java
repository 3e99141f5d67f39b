// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): GDT native ad loader.
package com.melnodex.mobads.gdt;

/**
 * A GDT native ad loader made by the ad jar (DGdtUtils.getNativeAd); results go to the
 * {@link IGdtNativeAdListener} it was made with.
 */
public interface IGdtNativeAd {

    /** Requests up to {@code count} ads. */
    void loadAD(int count);
}
