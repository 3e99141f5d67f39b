package com.soldaren.ui.video.callshow;

import android.os.Build;

import com.soldaren.ui.video.permission.PermissionManager;

/**
 * Whether this phone can show a call show: Android 4.4 or later, and a model that the server's
 * call_show_black_list does not name.
 */
public class DeviceSupportChecker {

    private DeviceSupportChecker() {
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !PermissionManager.getInstance().isInBlackList();
    }
}
