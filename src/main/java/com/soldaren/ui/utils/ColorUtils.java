package com.soldaren.ui.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.soldaren.ringtone.RingDDApp;

/** The app's colors, drawables and strings by resource id, read from the application context. */
public class ColorUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(RingDDApp.getContext(), colorRes);
    }

    public static Drawable getDrawable(int drawableRes) {
        return ContextCompat.getDrawable(RingDDApp.getContext(), drawableRes);
    }

    public static String getString(int stringRes) {
        return RingDDApp.getContext().getString(stringRes);
    }
}
