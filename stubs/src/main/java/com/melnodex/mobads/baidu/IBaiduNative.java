// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): Baidu native ad loader.
package com.melnodex.mobads.baidu;

/**
 * A Baidu native (feed) ad loader made by the ad jar (DBaiduUtils.getNativeAdIns); results go to
 * the {@link IBaiduNativeNetworkListener} it was made with.
 */
public interface IBaiduNative {

    /** Requests ads. */
    void makeRequest();
}
