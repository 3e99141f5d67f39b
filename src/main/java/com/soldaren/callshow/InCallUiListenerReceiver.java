/*
 * Runs the parent InCallUiEventReceiver handling first, then wakes CallShowManager when the
 * in-call UI reports that its service was created. Other actions get only the parent's handling
 * and a debug log.
 */
package com.soldaren.callshow;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soldaren.core.incallui.InCallUiEventReceiver;

/**
 * 接收Incallui的EVENT_ON_SERVICE_CREATED事件，在电话服务创建之后唤醒来电秀
 */

public class InCallUiListenerReceiver extends InCallUiEventReceiver {

    private static final String TAG = "InCallUiListenerReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive: " + intent.getAction());
        if ("com.android.incallui.EVENT_ON_SERVICE_CREATED".equals(intent.getAction())) {
            CallShowManager.wakeUp(context);
        }
    }
}
