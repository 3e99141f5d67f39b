package com.soldaren.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.text.Collator;
import java.util.Locale;

/**
 * Pinyin readings of Chinese text, for sorting and indexing names by letter.
 */
public final class PinyinUtil {
    /**
     * The first character (in Chinese collation order) of each pinyin initial A-Z, with I, U and V
     * left out because no reading starts with them; used where ICU's Han-Latin is not available.
     */
    private static final String BOUNDARIES = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private static Transliterator hanLatin;

    private PinyinUtil() {
    }

    /**
     * One entry per character of {@code text}: the lower-case pinyin reading of a Chinese
     * character (without tone marks), or the character itself for anything else. Where the full
     * reading cannot be worked out (before Android 10) a Chinese character gives its initial only.
     * Null for null text.
     */
    public static String[][] toPinyin(String text) {
        if (text == null) {
            return null;
        }
        String[][] result = new String[text.length()][];
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            result[i] = new String[]{isHan(c) ? readingOf(c) : String.valueOf(c)};
        }
        return result;
    }

    private static boolean isHan(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    private static synchronized String readingOf(char c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                if (hanLatin == null) {
                    hanLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
                }
                String reading = hanLatin.transliterate(String.valueOf(c)).trim();
                if (!reading.isEmpty() && reading.charAt(0) <= 'z') {
                    return reading;
                }
            } catch (RuntimeException e) {
                // No ICU transliteration data: fall back to the initial.
            }
        }
        return initialOf(c);
    }

    private static String initialOf(char c) {
        Collator collator = Collator.getInstance(Locale.CHINA);
        String s = String.valueOf(c);
        for (int i = BOUNDARIES.length() - 1; i >= 0; i--) {
            if (collator.compare(s, String.valueOf(BOUNDARIES.charAt(i))) >= 0) {
                return String.valueOf(INITIALS.charAt(i)).toLowerCase(Locale.US);
            }
        }
        return s;
    }
}
