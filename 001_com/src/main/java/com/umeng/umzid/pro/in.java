package com.umeng.umzid.pro;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * The news library's analytics under its short names: f = an event with parameters, e = an event
 * with one value, k/j = a page shown/left.
 */
public class in {

    public static void f(Context context, String eventId, Map<String, String> params) {
        MobclickAgent.onEvent(context, eventId, params);
    }

    public static void e(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }

    public static void k(String page) {
        MobclickAgent.onPageStart(page);
    }

    public static void j(String page) {
        MobclickAgent.onPageEnd(page);
    }
}
