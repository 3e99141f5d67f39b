package com.soldaren.ringtone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** The app's version, install source and the device it runs on. */
public class AppConfig {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getVersionName() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getInstallSource() {
        String installer = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
        return installer == null ? "" : installer;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The older splash screen's "初始化常用铃声" (set up the common rings). No file says which rings
     * those are or where they would go, so there is nothing to set up.
     */
    public static void initCommonRings(Context context) {
    }
}
