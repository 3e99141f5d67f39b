// Stand-in for the Douyin content (DP) SDK (not served): view helpers.
package com.bytedance.sdk.dp.proguard.util;

import android.graphics.Color;

public final class ViewDpUtils {

    private ViewDpUtils() {
    }

    /** A "#rrggbb" or "#aarrggbb" colour; throws on a bad value. */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
