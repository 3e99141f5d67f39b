package com.soldaren.callshow.ui;

import android.content.Context;

/**
 * Screen measures for the call-show views.
 */
public final class CallShowUiUtil {

    private CallShowUiUtil() {
    }

    /** Width of the screen in pixels, in its current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
