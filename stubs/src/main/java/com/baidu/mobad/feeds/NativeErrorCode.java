// Stand-in for the Baidu mobads SDK (not on Maven Central): why a native ad request failed.
package com.baidu.mobad.feeds;

/**
 * The reason given to {@link BaiduNative.BaiduNativeNetworkListener#onNativeFail}.
 */
public enum NativeErrorCode {

    /** The request brought no ad. */
    LOAD_AD_FAILED
}
