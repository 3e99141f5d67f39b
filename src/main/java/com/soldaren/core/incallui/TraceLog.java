package com.soldaren.core.incallui;

import android.util.Log;

/** The in-call UI's log; a caller names itself by its object or by a tag. */
final class TraceLog {

    private TraceLog() {
    }

    private static String tag(Object owner) {
        return owner instanceof String ? (String) owner : owner.getClass().getSimpleName();
    }

    static void debug(Object owner, String msg) {
        Log.d(tag(owner), msg);
    }

    static void info(Object owner, String msg) {
        Log.i(tag(owner), msg);
    }

    static void trace(Object owner, String msg) {
        Log.v(tag(owner), msg);
    }
}
