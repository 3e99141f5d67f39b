package com.soldaren.core.incallui;

import android.content.Context;

/** The device's state during a call (how it is held) for the call state tracker. */
public class CallContextAdapter {
    private final Context context;

    public CallContextAdapter(Context context) {
        this.context = context;
    }
}
