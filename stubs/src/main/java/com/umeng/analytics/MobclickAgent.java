package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Stand-in for the analytics SDK: events are dropped. */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    /** Counts event {@code eventId}. Dropped, like every event. */
    public static void onEvent(Context context, String eventId) {
    }

    /** Records event {@code eventId} with a numeric value (e.g. a duration). Dropped. */
    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
    }

    /** Reports a caught error. Dropped, like every event. */
    public static void reportError(Context context, Throwable error) {
    }
}
