package com.soldaren.wallpaper.utils.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.lang.reflect.Method;

/** The lock screen's own wallpaper: setBitmap(bitmap, crop, backup, FLAG_LOCK). */
public class LockScreenSetterPrimary extends LockScreenSetter {
	private final Method setBitmap;

	public LockScreenSetterPrimary(Context context) throws NoSuchMethodException {
		super(context);
		setBitmap = WallpaperManager.class.getMethod("setBitmap", Bitmap.class, Rect.class, boolean.class, int.class);
	}

	@Override
	public void setLockScreen(Bitmap bitmap) throws Exception {
		setBitmap.invoke(wallpaperManager, bitmap, null, true, WallpaperManager.FLAG_LOCK);
	}
}
