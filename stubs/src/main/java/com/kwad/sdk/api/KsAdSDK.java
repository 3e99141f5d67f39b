// Stand-in for the Kuaishou content SDK (not served): the SDK's entry point.
package com.kwad.sdk.api;

import android.content.Context;

/** The stand-in SDK has no content: its load manager hands out no content page. */
public final class KsAdSDK {

    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {
    }

    /** Nothing to start; tells that the SDK did not start. */
    public static boolean init(Context context, SdkConfig config) {
        return false;
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
