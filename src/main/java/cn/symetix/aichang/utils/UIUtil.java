package cn.symetix.aichang.utils;

import android.util.DisplayMetrics;

import com.soldaren.ringtone.RingDDApp;

/**
 * Screen measures for the singing-rooms pages (rows sized from the screen width, icons from the
 * density), read from the app's display metrics at each call.
 */
public class UIUtil {
    private static final UIUtil INSTANCE = new UIUtil();

    public static UIUtil getInstance() {
        return INSTANCE;
    }

    /** The screen width in pixels. */
    public int getmScreenWidth() {
        return metrics().widthPixels;
    }

    /** Pixels per dp. */
    public float getDensity() {
        return metrics().density;
    }

    private DisplayMetrics metrics() {
        return RingDDApp.getContext().getResources().getDisplayMetrics();
    }
}
