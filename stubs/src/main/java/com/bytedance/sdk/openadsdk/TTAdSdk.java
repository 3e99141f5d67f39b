// Stand-in for the Pangle (TT openadsdk) ad SDK (not on Maven Central): the SDK's entry point.
package com.bytedance.sdk.openadsdk;

/**
 * The SDK's entry point: {@link #getAdManager()} gives the one {@link TTAdManager}.
 */
public final class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
