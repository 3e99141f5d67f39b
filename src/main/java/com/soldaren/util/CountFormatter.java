package com.soldaren.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Texts for lists: play counts, dates, and URL-encoded user fields. */
public class CountFormatter {

    /** 9999 stays "9999", 12345 gives "1.2万" (DeviceUtils.formatCount). */
    public static String formatCount(int count) {
        return DeviceUtils.formatCount(count);
    }

    /** A time in milliseconds in the given SimpleDateFormat pattern. */
    public static String formatTime(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }

    /** UTF-8 URL encoding; null gives "". */
    public static String urlEncode(String value) {
        return value == null ? "" : RingHttpRequest.urlEncode(value);
    }
}
