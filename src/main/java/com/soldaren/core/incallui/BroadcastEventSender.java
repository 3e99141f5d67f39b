package com.soldaren.core.incallui;

import android.content.Context;
import android.content.Intent;

/** Tells this app's receivers of an in-call UI event ("com.android.incallui.EVENT_…"). */
final class BroadcastEventSender {

    private BroadcastEventSender() {
    }

    static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
