package com.soldaren.ringtone.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.ringtone.kernel.Logger;

public class AlarmReceiver extends BroadcastReceiver
{
	private static final String logTag = AlarmReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
	
		String action = intent.getAction();

		if (action.equals("com.soldaren.alarm.action"))
		{
			Logger.log(logTag, "get periodical alarm!");
			Intent i = new Intent();
			
			i.setClass(context, PushService.class);
			context.startService(i);
		}
	}
}
