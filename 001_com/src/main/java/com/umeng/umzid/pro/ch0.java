package com.umeng.umzid.pro;

import android.content.Context;

/** The in-call UI's notifier of external calls under its short name, over the contact cache vg0. */
public class ch0 {
    private final Context context;
    private final vg0 contacts;

    public ch0(Context context, vg0 contacts) {
        this.context = context;
        this.contacts = contacts;
    }
}
