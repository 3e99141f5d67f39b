package com.soldaren.ringtone.util;

import java.nio.charset.Charset;

/** Pinyin initials of the ring maker's song index. */
public class PinyinUtils {
    /** First GB2312 code of each initial's block of first-level hanzi (sorted by pinyin). */
    private static final int[] BLOCK_STARTS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
            0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    /**
     * The upper-case initial of c: the letter itself, the pinyin initial of a first-level hanzi,
     * or "" for anything else.
     */
    public static String getInitial(char c) {
        if (CharUtils.isLetter(c)) {
            return String.valueOf(Character.toUpperCase(c));
        }
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length != 2) {
            return "";
        }
        int code = ((gb[0] & 0xff) << 8) | (gb[1] & 0xff);
        for (int i = 0; i < INITIALS.length(); i++) {
            if (code >= BLOCK_STARTS[i] && code < BLOCK_STARTS[i + 1]) {
                return String.valueOf(INITIALS.charAt(i));
            }
        }
        return "";
    }
}
