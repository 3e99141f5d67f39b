// Stand-in for the AppLog analytics SDK (not served): display units.
package com.bytedance.applog.ui;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** {@code dp} density-independent pixels in pixels, rounded. */
    public static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
