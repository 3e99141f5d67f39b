package com.umeng.umzid.pro;

import android.content.Context;

import com.soldaren.util.DeviceUtils;

/** The news library's size helper under its short name: a = dp to pixels. */
public class sn {

    public static int a(Context context, float dp) {
        return DeviceUtils.dp2px(dp);
    }
}
