package com.umeng.umzid.pro;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/** The news library's analytics under its short names: f = an event with parameters. */
public class in {

    public static void f(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }
}
