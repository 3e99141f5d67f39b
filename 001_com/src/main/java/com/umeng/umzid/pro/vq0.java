package com.umeng.umzid.pro;

import android.app.Activity;
import android.content.Context;

import com.soldaren.wallpaper.util.WallpaperUtil;

/** WallpaperUtil under its short names. */
public class vq0 extends WallpaperUtil {

    /** WallpaperUtil.saveString. */
    public static void r(Context context, String key, String value) {
        saveString(context, key, value);
    }

    /** WallpaperUtil.isWallpaperRunning: our live wallpaper is the one in use. */
    public static boolean e(Context context, String serviceName) {
        return isWallpaperRunning(context, serviceName);
    }

    /** WallpaperUtil.isWallpaperRunning, asked again after the system page answered. */
    public static boolean f(Context context, String serviceName) {
        return isWallpaperRunning(context, serviceName);
    }

    /** WallpaperUtil.openLiveWallpaperChooser. */
    public static void m(Activity activity, String packageName, String serviceName) {
        openLiveWallpaperChooser(activity, packageName, serviceName);
    }

    /** WallpaperUtil.isVoiceOff: the wallpaper plays without sound. */
    public static boolean d(Context context) {
        return isVoiceOff(context);
    }
}
