// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): GDT unified native ad loader.
package com.melnodex.mobads.gdt.nativ;

/**
 * A GDT unified native (feed) ad loader made by the ad jar (DGdtUtils.getNativeUnifiedAD);
 * results go to the {@link IGdtNativeADUnifiedListener} it was made with.
 */
public interface IGdtNativeUnifiedAD {

    /** Requests up to {@code count} ads. */
    void loadData(int count);
}
