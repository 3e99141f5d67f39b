// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): GDT banner view.
package com.melnodex.mobads.gdt;

/**
 * A GDT banner made by the ad jar (DGdtUtils.getBannerView). No caller uses a member of it yet.
 */
public interface IGdtBannerView {
}
