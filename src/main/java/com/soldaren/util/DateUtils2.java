package com.soldaren.util;

/** Number and date helpers. */
public class DateUtils2 {

    /** The number in text, or defaultValue when it is none. */
    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** The value encoded for a request's query string; the work is ParamEncoder's. */
    public static String encode(String value) {
        return ParamEncoder.encode(value);
    }
}
