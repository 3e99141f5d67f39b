package com.soldaren.ui.utils;

import android.content.Context;

/** Another name of SessionAdapter (the private-letter sessions); the work is SessionAdapter's. */
public class SessionListAdapter extends SessionAdapter {
    public SessionListAdapter(Context context) {
        super(context);
    }
}
