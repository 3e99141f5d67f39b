package com.umeng.umzid.pro;

import android.content.Context;

/** The in-call UI's notifier of external calls, over the ContactInfoCache. */
public class ExternalCallNotifier {
    private final Context context;
    private final ContactInfoCache contacts;

    public ExternalCallNotifier(Context context, ContactInfoCache contacts) {
        this.context = context;
        this.contacts = contacts;
    }
}
