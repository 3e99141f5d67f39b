// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): one loaded native ad.
package com.qq.e.ads.nativ;

import android.view.View;

/**
 * One native ad that {@link NativeAD} delivered. The stand-in SDK delivers none, so no object of
 * this type is ever made by it.
 */
public interface NativeADDataRef {

    /** URL of the ad's main picture. */
    String getImgUrl();

    /** Reports that the ad is shown in {@code view}. */
    void onExposured(View view);

    /** Reports a click on the ad shown in {@code view}. */
    void onClicked(View view);
}
