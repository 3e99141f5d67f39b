/*
 * Defines the permission keys, maps each to a display name and description, and builds the initial
 * item list for the current device. Below M the list is empty. Otherwise the default-call-app item
 * is always present and last, preceded on special ROMs by the contacts item and by the
 * background-popup and lock-screen items when the device needs them. Every item starts ungranted.
 */
package com.soldaren.ui.video.permission;

import android.os.Build;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionTexts {
    private PermissionTexts() {}

    /**
     * These strings are the keys PermissionManager switches on and that each PermissionItem
     * stores.
     */
    public final static String KEY_DEFAULT_CALL_APP = "default_call_app";
    public final static String KEY_SHOW_FROM_BACKGROUND = "show_activity_from_background";
    public final static String KEY_SHOW_WHEN_LOCK = "show_activity_when_lock";
    public final static String KEY_READ_CONTACTS = "read_contacts";

    @NonNull
    public static String getPermissionDescription(String key) {
        String description;
        // A switch on a String throws NullPointerException for a null key; unknown keys fall
        // through to a placeholder.
        switch (key) {
            case KEY_DEFAULT_CALL_APP:
                description = "保证来电秀正常使用。";
                break;
            case KEY_SHOW_FROM_BACKGROUND:
                description = "保证通话界面正常显示。";
                break;
            case KEY_SHOW_WHEN_LOCK:
                description = "保证锁屏时通话界面正常显示。";
                break;
            case KEY_READ_CONTACTS:
                description = "来电时正常显示联系人信息。";
                break;
            default:
                description = "未知权限";
                break;
        }

        return description;
    }

    @NonNull
    public static String getPermissionName(String key) {
        String name;
        switch (key) {
            case KEY_DEFAULT_CALL_APP:
                name = "替换默认通话页面";
                break;
            case KEY_SHOW_FROM_BACKGROUND:
                name = "后台弹出界面权限";
                break;
            case KEY_SHOW_WHEN_LOCK:
                name = "锁屏显示权限";
                break;
            case KEY_READ_CONTACTS:
                // On permission-manager ROMs the contacts name uses the wording that fits the tip
                // shown on those devices.
                if (DeviceUtils.isPermissionManagerRom()) {
                    name = "访问联系人权限";
                } else {
                    name = "读取联系人权限";
                }
                break;
            default:
                name = "UNKNOW";
                break;
        }
        return name;
    }

    @NonNull
    public static List<PermissionItem> buildPermissionList() {
        List<PermissionItem> permissionItems = new ArrayList<>();
        // Example: on an M or later device that is neither ROM type, the list holds only the
        // default-call-app item. On such a ROM that needs both extras, it holds four items, in the
        // order background popup, lock screen, contacts, default call app.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (DeviceUtils.isRomWithExtraPermissions() || DeviceUtils.isPermissionManagerRom()) {
                if (PermissionSettingsHelper.needsBackgroundPopupPermission(RingDDApp.getContext())) {
                    permissionItems.add(new PermissionItem(false, PermissionTexts.KEY_SHOW_FROM_BACKGROUND, getPermissionDescription(PermissionTexts.KEY_SHOW_FROM_BACKGROUND)));
                }
                if (PermissionSettingsHelper.needsLockScreenPermission(RingDDApp.getContext())) {
                    permissionItems.add(new PermissionItem(false, PermissionTexts.KEY_SHOW_WHEN_LOCK, getPermissionDescription(PermissionTexts.KEY_SHOW_WHEN_LOCK)));
                }
                permissionItems.add(new PermissionItem(false, PermissionTexts.KEY_READ_CONTACTS, getPermissionDescription(PermissionTexts.KEY_READ_CONTACTS)));
            }
            permissionItems.add(new PermissionItem(false, PermissionTexts.KEY_DEFAULT_CALL_APP, getPermissionDescription(PermissionTexts.KEY_DEFAULT_CALL_APP)));
        }
        return permissionItems;
    }
}
