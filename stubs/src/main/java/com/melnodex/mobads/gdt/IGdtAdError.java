// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): a GDT ad error.
package com.melnodex.mobads.gdt;

/**
 * Why a GDT ad request through the ad jar failed: a code and a message.
 */
public interface IGdtAdError {

    int getErrorCode();

    String getErrorMsg();
}
