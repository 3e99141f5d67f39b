package com.soldaren.ringtone.util;

/** Character tests of the ring maker's song index. */
public class CharUtils {

    /** A Latin letter, A to Z in either case. */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
