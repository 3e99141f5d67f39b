/*
 * Maps the four permission keys to user-facing titles and descriptions, and builds the list of
 * PermissionItem entries this device should show. getPermissionItems picks the keys from the API
 * level, RomChecker and PermissionUtils checks, and fills each item's description from
 * getPermissionDescription; titles are looked up separately by key.
 */
package com.soldaren.ringtone.permission;

import android.os.Build;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.rom.RomChecker;
import com.soldaren.ringtone.RingDDApp;

import java.util.ArrayList;
import java.util.List;

public class PermissionConfig {
    /**
     * 是否设置为默认通话
     */
    public static final String DEFAULT_CALL_APP = "default_call_app";

    /**
     * 后台弹出界面
     */
    public static final String SHOW_ACTIVITY_FROM_BACKGROUND = "show_activity_from_background";
    /**
     * 锁屏显示
     */
    public static final String SHOW_ACTIVITY_WHEN_LOCK = "show_activity_when_lock";
    /**
     * 读取联系人权限
     */
    public static final String READ_CONTACTS = "read_contacts";

    private PermissionConfig() {}

    /**
     * 获取权限标题
     */
    @NonNull
    public static String getPermissionTitle(String key) {
        // The key must not be null, because switching on a null String throws
        // NullPointerException; any unrecognized key gets the placeholder title.
        switch (key) {
            case SHOW_ACTIVITY_FROM_BACKGROUND:
                return "后台弹出界面权限";
            case SHOW_ACTIVITY_WHEN_LOCK:
                return "锁屏显示权限";
            case READ_CONTACTS:
                // READ_CONTACTS is the only key whose title varies, chosen by
                // RomChecker.isRomPermissionManaged().
                if (RomChecker.isRomPermissionManaged()) {
                    return "访问联系人权限";
                }
                return "读取联系人权限";
            case DEFAULT_CALL_APP:
                return "替换默认通话页面";
            default:
                return "UNKNOW";
        }
    }

    /**
     * 获取权限描述
     */
    @NonNull
    public static String getPermissionDescription(String key) {
        switch (key) {
            case SHOW_ACTIVITY_FROM_BACKGROUND:
                return "保证通话界面正常显示。";
            case SHOW_ACTIVITY_WHEN_LOCK:
                return "保证锁屏时通话界面正常显示。";
            case READ_CONTACTS:
                return "来电时正常显示联系人信息。";
            case DEFAULT_CALL_APP:
                return "保证来电秀正常使用。";
            default:
                return "未知权限";
        }
    }

    /**
     * 获取设备支持的权限
     */
    @NonNull
    public static List<PermissionItem> getPermissionItems() {
        // Items start disabled and keep this order: background popup, lock screen, contacts, then
        // default call app.
        List<PermissionItem> permissions = new ArrayList<>();
        /**
         * 6.0 的系统才有运行时权限
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The first three items appear only where one of the two ROM checks holds; when only
            // isMiui holds, both PermissionUtils checks return true, so all three are added.
            if (RomChecker.isMiui() || RomChecker.isRomPermissionManaged()) {
                if (PermissionUtils.canStartActivityFromBackground(RingDDApp.getContext())) {
                    permissions.add(new PermissionItem(false, SHOW_ACTIVITY_FROM_BACKGROUND, getPermissionDescription(SHOW_ACTIVITY_FROM_BACKGROUND)));
                }
                if (PermissionUtils.canShowWhenLocked(RingDDApp.getContext())) {
                    permissions.add(new PermissionItem(false, SHOW_ACTIVITY_WHEN_LOCK, getPermissionDescription(SHOW_ACTIVITY_WHEN_LOCK)));
                }
                permissions.add(new PermissionItem(false, READ_CONTACTS, getPermissionDescription(READ_CONTACTS)));
            }

            // Added on every API 23+ device, so a device where neither ROM check holds gets a
            // one-item list; below API 23 the list is empty.
            permissions.add(new PermissionItem(false, DEFAULT_CALL_APP, getPermissionDescription(DEFAULT_CALL_APP)));
        }
        return permissions;
    }

}
