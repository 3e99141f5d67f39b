package com.umeng.umzid.pro;

import android.content.Context;
import android.content.pm.PackageManager;

import com.soldaren.core.permissioncompat.PermissionUtil;

/**
 * Reads whether a call-show permission (by PermissionUtil type) is on.
 */
public class kk0 {
    private static kk0 instance;

    public static synchronized kk0 j(Context context) {
        if (instance == null) {
            instance = new kk0();
        }
        return instance;
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public int g(Context context, int type) {
        return PermissionUtil.isGranted(context, type) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }
}
