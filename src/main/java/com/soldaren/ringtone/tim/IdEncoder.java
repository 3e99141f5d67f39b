package com.soldaren.ringtone.tim;

import android.text.TextUtils;

/**
 * Turns the app's user ids into IM account ids and back: a user's IM id is PREFIX + uid.
 */
public class IdEncoder {
    private static final String PREFIX = "ring_";

    /** The IM id of an app user id; null or empty stays as it is. */
    public static String encode(String uid) {
        if (TextUtils.isEmpty(uid) || uid.startsWith(PREFIX)) {
            return uid;
        }
        return PREFIX + uid;
    }

    /** The app user id of an IM id; an id without the prefix is returned as it is. */
    public static String decode(String imId) {
        if (imId != null && imId.startsWith(PREFIX)) {
            return imId.substring(PREFIX.length());
        }
        return imId;
    }
}
