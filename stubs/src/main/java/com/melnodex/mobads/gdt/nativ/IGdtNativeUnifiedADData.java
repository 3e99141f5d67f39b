// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): one GDT unified native ad.
package com.melnodex.mobads.gdt.nativ;

/**
 * One ad that an {@link IGdtNativeUnifiedAD} delivered. Callers only hold it (they wrap it in
 * their own ad items); no member of it is called.
 */
public interface IGdtNativeUnifiedADData {
}
