package com.soldaren.core.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InCallUiEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("InCallUiEventReceiver", "onReceive: " + intent.getAction());
	}
}
