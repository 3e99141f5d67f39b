package com.soldaren.wallpaper.util;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The video live wallpaper's settings (which video, which mode, sound) and the system side:
 * whether our wallpaper is the one in use, and the system page that makes it so.
 */
public class WallpaperUtil {
    /** The request code the system's live-wallpaper page answers with. */
    public static final int REQUEST_SET_WALLPAPER = 101;
    /** Key of the video file the wallpaper plays. */
    public static final String KEY_VIDEO_PATH = "wp_data";
    /** Key of the mode, WallpaperSettingDialog.MODE_AUTO or MODE_SINGLE. */
    public static final String KEY_VIDEO_MODE = "wp_video_mode";
    private static final String KEY_VOICE_ON = "wp_voice_on";
    private static final String PREFS = "live_wallpaper";

    protected WallpaperUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /** Whether the wallpaper plays without sound (the default). */
    public static boolean isVoiceOff(Context context) {
        return !prefs(context).getBoolean(KEY_VOICE_ON, false);
    }

    /** Whether the live wallpaper in use is the service {@code serviceName} of this app. */
    public static boolean isWallpaperRunning(Context context, String serviceName) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName())
                && serviceName.equals(info.getServiceName());
    }

    /**
     * Opens the system page that sets the live wallpaper {@code serviceName} of {@code packageName};
     * the answer comes back to {@code activity} with REQUEST_SET_WALLPAPER.
     */
    public static void openLiveWallpaperChooser(Activity activity, String packageName, String serviceName) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(packageName, serviceName));
        try {
            activity.startActivityForResult(intent, REQUEST_SET_WALLPAPER);
        } catch (ActivityNotFoundException e) {
            activity.startActivityForResult(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
                    REQUEST_SET_WALLPAPER);
        }
    }
}
