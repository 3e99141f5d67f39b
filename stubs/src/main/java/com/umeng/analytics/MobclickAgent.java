package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Stand-in for the analytics SDK: events are dropped. */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }
}
