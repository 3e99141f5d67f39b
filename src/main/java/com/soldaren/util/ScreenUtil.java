package com.soldaren.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.soldaren.ringtone.RingDDApp;

/** The screen's size in pixels, read once and read again by refresh() (after a rotation, say). */
public class ScreenUtil {

    private static int screenWidth;
    private static int screenHeight;

    /** Reads the current display size again. */
    public static synchronized void refresh() {
        Context context = RingDDApp.getContext();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = context.getResources().getDisplayMetrics();
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static synchronized int getScreenWidth() {
        if (screenWidth <= 0) {
            refresh();
        }
        return screenWidth;
    }

    public static synchronized int getScreenHeight() {
        if (screenHeight <= 0) {
            refresh();
        }
        return screenHeight;
    }
}
