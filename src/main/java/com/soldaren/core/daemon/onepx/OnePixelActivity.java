package com.soldaren.core.daemon.onepx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class OnePixelActivity extends Activity{
	private static final String logTag = "OnePixelActivity";
	
	public static final String ACTION_FINISH_ACTIVITY = "action_finish_activity";
	
	protected BroadcastReceiver finishReceiver;
	
	private void finishIfScreenOn(String fun) {
		try {
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			if (powerManager.isScreenOn()) {
				finish();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean isMeizu() {
		return Build.BRAND != null
				//flyme
				&& Build.BRAND.toLowerCase().equals("meizu");
	}
	
	private void finishOnResume() {
		if (!isMeizu()) {
			finishIfScreenOn("onResume");
		} else {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					finishIfScreenOn("onResume");
				}
			});
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		//放在左上角
		window.setGravity(Gravity.LEFT|Gravity.TOP);
		WindowManager.LayoutParams wl = window.getAttributes();
		//设置Activity大小
		wl.x = 0;
		wl.y = 0;
		wl.height = 1;
		wl.width = 1;
		window.setAttributes(wl);
		finishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH_ACTIVITY));
		// 判断当前是否是暗屏影响
		finishIfScreenOn("onCreate");
	}
	
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
			super.onDestroy();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
	}
	
	// 通过屏幕判断是否锁屏
	@Override
	protected void onResume() {
		super.onResume();
		finishOnResume();
	}
}
