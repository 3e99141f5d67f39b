package com.soldaren.wallpaper.utils;

import android.app.Activity;

/** The wallpaper lists' screen while it is open, for the helpers that update it. */
public class ActivityRegistry {
	private static final ActivityRegistry instance = new ActivityRegistry();
	private Activity activity;

	public static ActivityRegistry getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}
}
