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

    /** Counts event {@code eventId} under one label (e.g. the button pressed). Dropped. */
    public static void onEvent(Context context, String eventId, String label) {
    }

    /** A page (a fragment or a part of a screen) came into view. Dropped. */
    public static void onPageStart(String pageName) {
    }

    /** A page (a fragment or a part of a screen) left the view. Dropped. */
    public static void onPageEnd(String pageName) {
    }

    /** Records event {@code eventId} with a numeric value (e.g. a duration). Dropped. */
    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
    }

    /** Reports a caught error. Dropped, like every event. */
    public static void reportError(Context context, Throwable error) {
    }

    /** Reports an error described by a message. Dropped, like every event. */
    public static void reportError(Context context, String error) {
    }

    /** A screen came to the front (session start). Dropped. */
    public static void onResume(Context context) {
    }

    /** A screen left the front (session end). Dropped. */
    public static void onPause(Context context) {
    }
}
