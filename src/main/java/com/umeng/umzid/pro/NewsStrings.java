package com.umeng.umzid.pro;

/** The news library's string check: isBlank = null, empty or only blanks. */
public class NewsStrings {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
