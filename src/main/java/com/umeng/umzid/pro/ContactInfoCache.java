package com.umeng.umzid.pro;

import android.content.Context;

/**
 * The in-call UI's contact information cache: getInstance() the one cache of the application,
 * which the call notifiers are built on.
 */
public class ContactInfoCache {
    private static ContactInfoCache instance;
    private final Context context;

    private ContactInfoCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoCache(context);
        }
        return instance;
    }
}
