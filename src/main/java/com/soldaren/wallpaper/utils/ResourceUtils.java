package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soldaren.ringtone.RingDDApp;

/**
 * Resource ids of the wallpaper screens looked up by name at run time, so that the wallpaper
 * part needs no R class of its own: by package, type and name, or by a "R.type.name" text.
 * An unknown name gives 0.
 */
public class ResourceUtils {

    public static int getResId(String packageName, String type, String name) {
        Context context = RingDDApp.getContext();
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /** "R.layout.wallpaperdd_homepage_layout" → the id of that layout in the app's package. */
    public static int getResIdByName(String rName) {
        if (rName == null) {
            return 0;
        }
        String[] parts = rName.split("\\.");
        if (parts.length != 3 || !"R".equals(parts[0])) {
            return 0;
        }
        return getResId(RingDDApp.getContext().getPackageName(), parts[1], parts[2]);
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            RingDDApp.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The folder that keeps the copies of favourite wallpapers ("favorate/<id>.jpg"). */
    public static String getFavoriteRoot() {
        return RingDDApp.getContext().getFilesDir().getAbsolutePath() + "/wallpaper/";
    }
}
