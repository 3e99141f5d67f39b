package com.soldaren.util.cmcc;

import android.content.Context;

/**
 * Starts the carrier SDKs when the main screen opens (the China Mobile music SDK, through
 * CmccSdkManager).
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Context context) {
        if (!CmccSdkManager.getInstance().isInitialized()) {
            CmccSdkManager.getInstance().initSdk(null);
        }
    }
}
