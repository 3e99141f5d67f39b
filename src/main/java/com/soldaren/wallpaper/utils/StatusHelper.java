package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

/**
 * Keeps the lists' screen up to date with the device while it is open: once the wallpaper app
 * is installed, its install ad goes away.
 */
public class StatusHelper extends BroadcastReceiver {
	private static StatusHelper instance;
	private final Context context;

	private StatusHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized StatusHelper getInstance(Context context) {
		if (instance == null) {
			instance = new StatusHelper(context);
		}
		return instance;
	}

	public void start() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		context.registerReceiver(this, filter);
	}

	public void stop() {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Activity activity = ActivityRegistry.getInstance().getActivity();
		if (activity != null && intent.getData() != null
				&& "com.soldaren.wallpaper".equals(intent.getData().getSchemeSpecificPart())) {
			activity.findViewById(ResourceUtils.getResId(activity.getPackageName(), "id",
					"wallpaperdd_wallpaperduoduo_ad_view")).setVisibility(View.INVISIBLE);
		}
	}
}
