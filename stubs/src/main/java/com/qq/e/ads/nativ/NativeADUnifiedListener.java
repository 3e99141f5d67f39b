// Stand-in for the GDT (Tencent ads) SDK (not on Maven Central): callbacks of a unified native ad load.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Callbacks of a {@link NativeUnifiedAD} load. The stand-in SDK has no ads, so only
 * {@link #onNoAD} is ever called.
 */
public interface NativeADUnifiedListener {

    /** Ads were loaded. */
    void onADLoaded(List<NativeUnifiedADData> list);

    /** No ad could be loaded; {@code error} says why. */
    void onNoAD(AdError error);
}
