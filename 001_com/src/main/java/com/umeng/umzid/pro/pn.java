package com.umeng.umzid.pro;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;

/** The news library's stored numbers under short names: l = put, f = get (or the default). */
public class pn {

    public static void l(String key, long value) {
        PrefsUtils.putLong(RingDDApp.getContext(), key, value);
    }

    public static long f(String key, long defValue) {
        return PrefsUtils.getLong(RingDDApp.getContext(), key, defValue);
    }
}
