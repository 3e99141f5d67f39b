package com.soldaren.util;

/** String helpers. */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for a path of a file on this device, false for none or for a URL (scheme://). */
    public static boolean isLocalPath(String path) {
        return !isEmpty(path) && !path.contains("://");
    }

    /** A server answer without a leading byte-order mark and surrounding white space. */
    public static String clean(String s) {
        if (s == null) {
            return "";
        }
        if (s.startsWith("\uFEFF")) {
            s = s.substring(1);
        }
        return s.trim();
    }
}
