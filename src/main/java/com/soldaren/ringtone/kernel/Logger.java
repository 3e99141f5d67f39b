package com.soldaren.ringtone.kernel;

import android.util.Log;

/**
 * The app's logger: every level under the names that the callers use. A message that is a
 * Throwable is logged with its stack.
 */
public class Logger {

    /** Debug and verbose lines are printed only while this is on (the About page turns it on). */
    public static boolean debugEnabled = false;

    public static void verbose(String tag, Object msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void trace(String tag, Object msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logDebug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(String tag, Object msg) {
        print(Log.WARN, tag, msg);
    }

    public static void w(String tag, Object msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logException(Throwable t) {
        print(Log.ERROR, "Exception", t);
    }

    public static void exception(Throwable t) {
        print(Log.ERROR, "Exception", t);
    }

    private static void print(int level, String tag, Object msg) {
        if (level < Log.INFO && !debugEnabled) {
            return;
        }
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.println(level, tag == null ? "RingDD" : tag, text);
    }
}
