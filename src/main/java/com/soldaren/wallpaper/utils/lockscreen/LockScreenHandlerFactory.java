package com.soldaren.wallpaper.utils.lockscreen;

import android.content.Context;

/**
 * The lock screen setter the device supports, tried in WallpaperActivity's order (primary,
 * secondary, fallback); null when none is, or when the device's WallpaperManager refuses.
 */
public class LockScreenHandlerFactory {

	public static LockScreenSetter create(Context context) {
		try {
			LockScreenSetter setter = new LockScreenSetterPrimary(context);
			if (!setter.isSupported()) {
				setter = new LockScreenSetterSecondary(context);
			}
			if (!setter.isSupported()) {
				setter = new LockScreenSetterFallback(context);
			}
			return setter.isSupported() ? setter : null;
		} catch (SecurityException | NoSuchMethodException e) {
			e.printStackTrace();
			return null;
		}
	}
}
