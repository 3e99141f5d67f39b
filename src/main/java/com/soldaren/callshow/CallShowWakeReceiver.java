/*
 * Receives three kinds of broadcast and wakes CallShowManager, passing a Bundle when the intent
 * supplies usable data. A client wake action forwards its own extra bundle. A dual-SIM phone-state
 * broadcast supplies the slot and a ringing number, and a standard phone-state change supplies the
 * ringing number only. Any other action, or a case that lacks its data, wakes CallShowManager with
 * no parameters.
 */
package com.soldaren.callshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * 唤醒来电秀功能的广播接收器，用于唤醒来电秀功能
 */

public class CallShowWakeReceiver extends BroadcastReceiver {
    private static final String TAG = "CallShowWakeReceiver";

    public CallShowWakeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        String action = intent.getAction();
        Bundle param = null;
        // This action is compared ignoring case, unlike the two phone-state actions below.
        if ("com.soldaren.ringtone.callshow.action.WAKE_PROCESS".equalsIgnoreCase(action)) {
            // 由客户端主动唤醒
            param = intent.getBundleExtra("cs_wake_process_extra");
        } else if ("android.intent.action.SUBSCRIPTION_PHONE_STATE".equals(action)) {
            // 双卡，接来电
            int slotId = intent.getIntExtra("slot", -1);
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // All four conditions must hold: a missing slot (-1), an empty number or a state other
            // than ringing leaves param null, so the plain wakeUp runs.
            if ((slotId != -1) && (!TextUtils.isEmpty(incomingNumber)) && (!TextUtils.isEmpty(state)) && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                param = new Bundle();
                param.putInt("slot", slotId);
                param.putString("cs_phone_number", incomingNumber);
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // The ringing state alone is not enough; without a number, no Bundle is built.
            if (!TextUtils.isEmpty(state) && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (!TextUtils.isEmpty(incomingNumber)) {
                    param = new Bundle();
                    param.putString("cs_phone_number", incomingNumber);
                }
            }
        }

        // param is also null when a client intent has no cs_wake_process_extra bundle.
        if (param == null) {
            CallShowManager.wakeUp(context);
        } else {
            CallShowManager.wakeUpWithParams(context, param);
        }
    }
}
