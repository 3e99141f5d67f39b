package com.umeng.umzid.pro;

import android.content.Context;

/**
 * The in-call UI's contact information cache under its short name: m() the one cache of the
 * application, which the call notifiers are built on.
 */
public class vg0 {
    private static vg0 instance;
    private final Context context;

    private vg0(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized vg0 m(Context context) {
        if (instance == null) {
            instance = new vg0(context);
        }
        return instance;
    }
}
