/*
 * Receives broadcasts and, when the action is the periodic alarm action, starts PushService so
 * that each alarm tick runs the push work in that service.
 */
package com.soldaren.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.kernel.Logger;

public class AlarmReceiver extends BroadcastReceiver {

	private static final String TAG = AlarmReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action reaching this receiver is ignored.
		if (intent.getAction().equals(
				"com.soldaren.alarm.action")) {
			Logger.log(TAG, "get periodical alarm!");
			
			Intent pushIntent = new Intent();
			pushIntent.setClass(context, PushService.class);
			context.startService(pushIntent);
		}
	}
}
