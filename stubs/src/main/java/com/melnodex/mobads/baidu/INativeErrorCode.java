// Stand-in for the DuoMob ad wrapper SDK (the ad jar that DuoMobAdUtils loads at run time): why a Baidu native request failed.
package com.melnodex.mobads.baidu;

/**
 * The reason given to {@link IBaiduNativeNetworkListener#onNativeFail}.
 */
public interface INativeErrorCode {

    int getErrorCode();
}
