// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): Baidu native ad callbacks.
package com.melnodex.mobads.baidu;

import java.util.List;

/**
 * Callbacks of an {@link IBaiduNative} request.
 */
public interface IBaiduNativeNetworkListener {

    /** No ad could be loaded; {@code errorCode} says why. */
    void onNativeFail(INativeErrorCode errorCode);

    /** Ads were loaded. */
    void onNativeLoad(List<INativeResponse> list);
}
