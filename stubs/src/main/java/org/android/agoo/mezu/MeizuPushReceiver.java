// Stand-in for the push SDK's Meizu-channel receiver: no Meizu push service runs here, so it
// receives nothing of its own.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
