// Stand-in for the Douyin content (DP) SDK (not served): its toasts.
package com.bytedance.sdk.dp.proguard.util;

import android.content.Context;
import android.widget.Toast;

/** Shows one toast at a time. */
public final class ToastUtils {
    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(Context context, String text) {
        cancel(context);
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel(Context context) {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
