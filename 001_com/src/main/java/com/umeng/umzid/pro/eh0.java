package com.umeng.umzid.pro;

import android.content.Context;

/** The in-call UI's status-bar call notifier under its short name, over the ContactInfoCache. */
public class eh0 {
    private final Context context;
    private final ContactInfoCache contacts;

    public eh0(Context context, ContactInfoCache contacts) {
        this.context = context;
        this.contacts = contacts;
    }
}
