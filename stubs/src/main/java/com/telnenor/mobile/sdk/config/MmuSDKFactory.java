// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): hands out the SDK.
package com.telnenor.mobile.sdk.config;

import com.telnenor.mobile.sdk.MmuSDK;
import com.telnenor.mobile.sdk.config.system.MmuSDKImpl;

public class MmuSDKFactory {
    private static final MmuSDK SDK = new MmuSDKImpl();

    public static MmuSDK getMmuSDK() {
        return SDK;
    }
}
