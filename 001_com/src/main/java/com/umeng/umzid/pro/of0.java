package com.umeng.umzid.pro;

import com.soldaren.ringtone.kernel.Logger;

/** The logger under its short names: a = debug, c = info, b/i = error, g = exception. */
public class of0 {

    public static void a(String tag, Object msg) {
        Logger.debug(tag, msg);
    }

    public static void c(String tag, Object msg) {
        Logger.info(tag, msg);
    }

    public static void b(String tag, Object msg) {
        Logger.error(tag, msg);
    }

    public static void i(String tag, Object msg) {
        Logger.error(tag, msg);
    }

    public static void g(Throwable t) {
        Logger.logException(t);
    }
}
