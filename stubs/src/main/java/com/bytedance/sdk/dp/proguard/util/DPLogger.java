// Stand-in for the Douyin content (DP) SDK (not served): its log.
package com.bytedance.sdk.dp.proguard.util;

import android.util.Log;

public final class DPLogger {

    private DPLogger() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
