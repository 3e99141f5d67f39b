package com.soldaren.core.permissioncompat;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.ui.video.permission.PermissionTexts;

/**
 * The permission types of the fix page and how each is read: 100 draw over other apps, 101 the
 * default call app, 102 contacts, 103 pop up from background and 104 show on the lock screen
 * (the last two exist on some phone makers' systems only).
 */
public final class PermissionUtil {
    public static final int TYPE_OVERLAY = 100;
    public static final int TYPE_DEFAULT_DIALER = 101;
    public static final int TYPE_CONTACTS = 102;
    public static final int TYPE_BACKGROUND_POPUP = 103;
    public static final int TYPE_SHOW_WHEN_LOCKED = 104;

    private PermissionUtil() {
    }

    private static String key(int type) {
        switch (type) {
            case TYPE_DEFAULT_DIALER:
                return PermissionTexts.KEY_DEFAULT_CALL_APP;
            case TYPE_CONTACTS:
                return PermissionTexts.KEY_READ_CONTACTS;
            case TYPE_BACKGROUND_POPUP:
                return PermissionTexts.KEY_SHOW_FROM_BACKGROUND;
            case TYPE_SHOW_WHEN_LOCKED:
                return PermissionTexts.KEY_SHOW_WHEN_LOCK;
            default:
                return null;
        }
    }

    public static boolean isGranted(Context context, int type) {
        if (type == TYPE_OVERLAY) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
        }
        String key = key(type);
        return key != null && PermissionSettingsHelper.checkPermission(context, key) == PermissionSettingsHelper.PERMISSION_GRANTED;
    }

    public static String getPermissionName(int type) {
        return type == TYPE_OVERLAY ? "悬浮窗权限" : PermissionTexts.getPermissionName(key(type));
    }

    /** Whether the type is a phone maker's switch, which the system may report only later. */
    public static boolean needsSpecialAccess(int type) {
        return type == TYPE_BACKGROUND_POPUP || type == TYPE_SHOW_WHEN_LOCKED;
    }
}
