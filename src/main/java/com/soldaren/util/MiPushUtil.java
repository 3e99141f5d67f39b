/*
 * Checks whether the code runs in the app's main process by scanning the running processes for an
 * entry whose pid is this process's and whose name equals the package name. A missing service, a
 * missing process list or no match gives false.
 */
package com.soldaren.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.soldaren.ringtone.RingDDApp;

import java.util.List;

/**
 * 小米push的util类
 *
 */
public class MiPushUtil {
    private final static String TAG = "MiPushUtil";

    public static final String MI_APP_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_APP_KEY = "YOUR_MI_PUSH_APP_KEY";

    private static boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) RingDDApp.getContext().getSystemService(Context.ACTIVITY_SERVICE));
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null) {
                String mainProcessName = RingDDApp.getContext().getPackageName();
                int myPid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                    if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void init() {
    }
}
