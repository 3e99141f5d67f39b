package com.umeng.umzid.pro;

import android.content.Context;

/** The in-call UI's status-bar call notifier under its short name, over the contact cache vg0. */
public class eh0 {
    private final Context context;
    private final vg0 contacts;

    public eh0(Context context, vg0 contacts) {
        this.context = context;
        this.contacts = contacts;
    }
}
