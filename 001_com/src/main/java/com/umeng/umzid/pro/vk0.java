package com.umeng.umzid.pro;

import android.content.Context;

import com.soldaren.util.DeviceUtils;

/** Screen helpers under their short names. */
public class vk0 {

    /** DeviceUtils.getStatusBarHeight: the status bar's height in pixels. */
    public static int i(Context context) {
        return DeviceUtils.getStatusBarHeight(context);
    }
}
