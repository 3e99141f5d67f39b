// Stand-in for the Xiaomi MiPush SDK's message receiver (not on Maven Central). The SDK's own
// service is not here: the receiver hands a message broadcast to it (action
// com.xiaomi.mipush.RECEIVE_MESSAGE, the message as extra "key_message") to onReceiveMessage.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra("key_message");
        if (message instanceof f) {
            onReceiveMessage(context, (f) message);
        }
    }

    public void onReceiveMessage(Context context, f message) {
    }

    public void onCommandResult(Context context, e message) {
    }
}
