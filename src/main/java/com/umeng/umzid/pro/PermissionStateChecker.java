package com.umeng.umzid.pro;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soldaren.core.permissioncompat.PermissionUtil;

/**
 * Reads whether a call-show permission (by PermissionUtil type) is on.
 */
public class PermissionStateChecker {
    private static PermissionStateChecker instance;

    public static synchronized PermissionStateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionStateChecker();
        }
        return instance;
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public int checkPermission(Context context, int type) {
        return PermissionUtil.isGranted(context, type) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
