package com.umeng.umzid.pro;

import android.content.Context;

/** The in-call UI's status-bar call notifier, over the ContactInfoCache. */
public class StatusBarNotifier {
    private final Context context;
    private final ContactInfoCache contacts;

    public StatusBarNotifier(Context context, ContactInfoCache contacts) {
        this.context = context;
        this.contacts = contacts;
    }
}
