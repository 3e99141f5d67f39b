// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): one GDT native ad.
package com.melnodex.mobads.gdt;

import android.view.View;

/**
 * One native ad that an {@link IGdtNativeAd} delivered.
 */
public interface IGdtNativeAdDataRef {

    String getTitle();

    String getDesc();

    /** URL of the advertiser's icon. */
    String getIconUrl();

    /** URL of the ad's main picture. */
    String getImgUrl();

    /** Reports that the ad is shown in {@code view}. */
    void onExposured(View view);

    /** Reports a click on the ad shown in {@code view}. */
    void onClicked(View view);
}
