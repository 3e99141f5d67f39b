// Stand-in for the Alimama MMU e-commerce SDK (not on Maven Central): the SDK's log.
package com.telnenor.mobile.sdk.config.system;

import android.util.Log;

public class MMLog {
    private static final String TAG = "MMLog";
    public static final boolean DEBUG = false;

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
