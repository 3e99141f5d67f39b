package com.umeng.umzid.pro;

import com.soldaren.util.StringUtils;

/** The news library's string checks under short names: c = empty, d = empty or only blanks. */
public class qn {

    public static boolean c(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean d(String s) {
        return s == null || s.trim().isEmpty();
    }
}
