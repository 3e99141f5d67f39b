/*
 * Offers a static joinParams helper that returns an empty string.
 */
package com.soldaren.util.ctcc;

public class CtccUtils {
    public static String joinParams(String keyPattern, String valuePattern) {
        return "";
    }
}
