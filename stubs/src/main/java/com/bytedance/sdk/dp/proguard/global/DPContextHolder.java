// Stand-in for the Douyin content (DP) SDK (not served): the application context it starts its pages from.
package com.bytedance.sdk.dp.proguard.global;

import android.content.Context;

/** Set by {@code DPSdk.init}. */
public final class DPContextHolder {
    private static Context context;

    private DPContextHolder() {
    }

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
