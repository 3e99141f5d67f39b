package com.soldaren.wallpaper.utils.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;

/** Where the lock screen has no wallpaper of its own it shows the system one: setBitmap(bitmap). */
public class LockScreenSetterFallback extends LockScreenSetter {

	public LockScreenSetterFallback(Context context) {
		super(context);
	}

	@Override
	public void setLockScreen(Bitmap bitmap) throws Exception {
		wallpaperManager.setBitmap(bitmap);
	}
}
