package com.soldaren.wallpaper.utils.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

/** The lock screen's own wallpaper from a stream: setStream(stream, crop, backup, FLAG_LOCK). */
public class LockScreenSetterSecondary extends LockScreenSetter {
	private final Method setStream;

	public LockScreenSetterSecondary(Context context) throws NoSuchMethodException {
		super(context);
		setStream = WallpaperManager.class.getMethod("setStream", InputStream.class, Rect.class, boolean.class, int.class);
	}

	@Override
	public void setLockScreen(Bitmap bitmap) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		setStream.invoke(wallpaperManager, new ByteArrayInputStream(out.toByteArray()), null, true,
				WallpaperManager.FLAG_LOCK);
	}
}
