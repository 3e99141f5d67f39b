package com.soldaren.util;

import java.security.MessageDigest;

/**
 * Names of cache files: a key made from a text (a URL) that is safe as a file name.
 */
public class CacheKeyUtils {

    /** The hex MD5 of namespace and text, both read in charset; "" when it cannot be made. */
    public static String encode(String text, String charset, String namespace) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((namespace + text).getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
