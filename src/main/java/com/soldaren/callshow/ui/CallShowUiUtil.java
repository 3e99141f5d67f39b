package com.soldaren.callshow.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Screen measures for the call-show views, and the call show's small stored states: whether the
 * settings table's row count is known (and the count), and the after-call card's "no longer show"
 * choice and how often its checkbox was offered.
 */
public final class CallShowUiUtil {

    private CallShowUiUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("callshow_ui", Context.MODE_PRIVATE);
    }

    /** Width of the screen in pixels, in its current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The window animation of the call show's pop-ups. */
    public static int getAnimStyle() {
        return android.R.style.Animation_Dialog;
    }

    public static boolean isConfigCached(Context context) {
        return context != null && prefs(context).getBoolean("config_cached", false);
    }

    public static void setConfigCached(Context context, boolean cached) {
        if (context != null) {
            prefs(context).edit().putBoolean("config_cached", cached).apply();
        }
    }

    public static int getConfigCacheCount(Context context) {
        return prefs(context).getInt("config_count", 0);
    }

    public static void setConfigCacheCount(Context context, int count) {
        if (context != null) {
            prefs(context).edit().putInt("config_count", count).apply();
        }
    }

    public static boolean isNoLongerTip(Context context) {
        return prefs(context).getBoolean("no_longer_tip", false);
    }

    public static void setNoLongerTip(Context context, boolean noLonger) {
        prefs(context).edit().putBoolean("no_longer_tip", noLonger).apply();
    }

    public static int getPromptCount(Context context) {
        return prefs(context).getInt("prompt_count", 0);
    }

    public static void setPromptCount(Context context, int count) {
        prefs(context).edit().putInt("prompt_count", count).apply();
    }
}
