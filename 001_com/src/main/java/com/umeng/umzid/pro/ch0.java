package com.umeng.umzid.pro;

import android.content.Context;

/** The in-call UI's notifier of external calls under its short name, over the ContactInfoCache. */
public class ch0 {
    private final Context context;
    private final ContactInfoCache contacts;

    public ch0(Context context, ContactInfoCache contacts) {
        this.context = context;
        this.contacts = contacts;
    }
}
