package com.umeng.umzid.pro;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Analytics events under their short name: b = an event with one value. */
public class vn0 {

    public static void b(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }
}
