package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class AccessibilityServiceImpl extends AccessibilityService {
	private static final String logTag = "AccessibilityServiceImp";
	
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event != null) {
			Log.d(logTag, "onAccessibilityEvent: " + event.getEventType() + " , 32");
			AccessibilityDispatcher.getInstance().onAccessibilityEvent(event);
		}
	}
	
	@Override
	public void onInterrupt() {
		Log.d(logTag, "onInterrupt: ");
		AccessibilityDispatcher.getInstance().onInterrupt();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(logTag, "onUnbind: ");
		AccessibilityDispatcher.getInstance().onUnbind();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy: ");
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		Log.d(logTag, "onServiceConnected: " + Thread.currentThread().getName());
		AccessibilityDispatcher.getInstance().onServiceConnected(this);
	}
}
