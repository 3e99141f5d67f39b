/*
 * Keeps one process-wide list of permission items, built once when the lazily created singleton
 * first loads, and checks each against the system on demand. refreshAllGranted writes fresh
 * results into the shared items, while isAllGranted and isCoreGranted only read the cached flags,
 * so callers must refresh first to get current answers. It also stores a fix-tip flag in
 * preferences and checks the device against a blacklist taken from server config.
 */
package com.soldaren.ui.video.permission;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.ServerConfig;
import com.soldaren.ringtone.kernel.Logger;

import java.util.List;

/**
 * 权限管理器
 */
public class PermissionManager {
    private final String logTag = "PermissionManager";
    private List<PermissionItem> permissionItems;
    private Context context;
    private final String fixTipKey = "permission_fix_tip";
    private final int defaultValue = 0;
    private final int enabledValue = 1;

    private PermissionManager() {
        init();
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        context = RingDDApp.getContext();
        permissionItems = PermissionTexts.buildPermissionList();
    }

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches this class, so init
     * runs exactly once, on that first call.
     */
    private static class InstanceHolder {
        private static PermissionManager INSTANCE = new PermissionManager();
    }

    /**
     * Maps a key to a live check. The three runtime-style keys count as granted only when
     * checkPermission returns 0, and unknown keys are never granted.
     */
    private boolean isPermissionGranted(String key) {
        switch (key) {
            case PermissionTexts.KEY_DEFAULT_CALL_APP:
                return PermissionSettingsHelper.isDefaultCallApp(context);
            case PermissionTexts.KEY_SHOW_FROM_BACKGROUND:
                int code = PermissionSettingsHelper.checkPermission(RingDDApp.getContext(), PermissionTexts.KEY_SHOW_FROM_BACKGROUND);
                if (code == 0) {
                    return true;
                } else {
                    return false;
                }
            case PermissionTexts.KEY_SHOW_WHEN_LOCK:
                int code2 = PermissionSettingsHelper.checkPermission(RingDDApp.getContext(), PermissionTexts.KEY_SHOW_WHEN_LOCK);
                if (code2 == 0) {
                    return true;
                }
                return false;
            case PermissionTexts.KEY_READ_CONTACTS:
                int code3 = PermissionSettingsHelper.checkPermission(RingDDApp.getContext(), PermissionTexts.KEY_READ_CONTACTS);
                if (code3 == 0) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isFixTipShown() {
        // The tip counts as shown only when the stored int equals 1; a missing preference reads as
        // 0.
        return PrefsUtils.getInt(context, fixTipKey, defaultValue) == enabledValue;
    }

    /**
     * 刷新权限状态，是否所有权限都授予用户
     * @return 是否授予了所有权限
     */
    public boolean refreshAllGranted() {
        // A null list reports false. Every item is checked even after one fails, so all flags get
        // updated; for example, contacts granted and default app missing gives flags true and
        // false, and the method returns false.
        if (permissionItems == null) {
            return false;
        }
        boolean allGranted = true;
        for (PermissionItem item : permissionItems) {
            boolean granted = isPermissionGranted(item.getKey());
            item.setGranted(granted);
            if (!granted) {
                allGranted = false;
            }
        }
        return allGranted;
    }

    /**
     * 除默认通话软件之外的权限是否已经授予。
     */
    public boolean isCoreGranted() {
        if (permissionItems == null) {
            return false;
        }
         // Skips the default-call-app item, compared ignoring case, so an empty list or one
         // holding only that item returns true.
         for (PermissionItem item : permissionItems) {
             if (!PermissionTexts.KEY_DEFAULT_CALL_APP.equalsIgnoreCase(item.getKey())) {
                 if (!item.isGranted()) {
                     return false;
                 }
             }
         }

        return true;
    }

    public boolean isInBlackList() {
        Logger.log(logTag, "model : " + Build.MODEL + " , fc : " + Build.MANUFACTURER);

        // Builds a "MANUFACTURER-MODEL" string and tests it as a substring of the whole config
        // value, so a longer entry that contains it also matches.
        String machineInfo = Build.MANUFACTURER + "-" + Build.MODEL;
        String blacklist = ServerConfig.getInstance().getString("call_show_black_list");
        return blacklist.contains(machineInfo);
    }

    @NonNull
    public List<PermissionItem> getPermissionItems() {
        return permissionItems;
    }

    /**
     * 是否全部权限都被授予。
     */
    public boolean isAllGranted() {
        // Reads only the cached flags. Items are created ungranted, so before any refresh this
        // returns false unless the list is empty.
        for (PermissionItem item : permissionItems) {
            if (!item.isGranted()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true whatever the refresh found.
     */
    public boolean refresh() {
        refreshAllGranted();
        return true;
    }

    public void setFixTipShown(boolean isShown) {
        PrefsUtils.putInt(context, fixTipKey, isShown ? enabledValue : defaultValue);
    }
}
