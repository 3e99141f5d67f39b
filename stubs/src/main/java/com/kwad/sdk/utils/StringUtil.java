// Stand-in for the Kuaishou content SDK (not served): string helpers.
package com.kwad.sdk.utils;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
