// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): events of a shown unified native ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Events of a {@link NativeUnifiedADData} bound to a view.
 */
public interface NativeADEventListener {

    /** The ad was shown. */
    void onADExposed();

    /** The user clicked the ad. */
    void onADClicked();

    /** The ad failed; {@code error} says why. */
    void onADError(AdError error);

    /** The ad's state changed (e.g. its app download). */
    void onADStatusChanged();
}
