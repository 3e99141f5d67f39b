package com.soldaren.wallpaper.utils.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

/** Puts a picture on the lock screen, in the way the device's WallpaperManager offers. */
public abstract class LockScreenSetter {
	protected final WallpaperManager wallpaperManager;

	protected LockScreenSetter(Context context) {
		wallpaperManager = WallpaperManager.getInstance(context);
	}

	public boolean isSupported() {
		return wallpaperManager.isSetWallpaperAllowed();
	}

	public abstract void setLockScreen(Bitmap bitmap) throws Exception;
}
