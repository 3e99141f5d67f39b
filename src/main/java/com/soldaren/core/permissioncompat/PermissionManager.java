package com.soldaren.core.permissioncompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.umeng.umzid.pro.PermissionIntent;
import com.umeng.umzid.pro.CallShowPermission;
import com.umeng.umzid.pro.PermissionStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions the call show needs to appear over an incoming call, and the page that fixes
 * them (PermissionFixActivity).
 */
public class PermissionManager {

    /** Told whether every permission is on when the fix page closes. */
    public interface FixCallback {
        void onResult(boolean granted);
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** The permissions to fix, each with the system page that switches it on. */
    public List<CallShowPermission> getFixItems(Context context) {
        List<CallShowPermission> items = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return items;
        }
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        items.add(item(PermissionUtil.TYPE_OVERLAY, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri));
        items.add(item(PermissionUtil.TYPE_CONTACTS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        if (PermissionSettingsHelper.needsBackgroundPopupPermission(context)) {
            items.add(item(PermissionUtil.TYPE_BACKGROUND_POPUP, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
        if (PermissionSettingsHelper.needsLockScreenPermission(context)) {
            items.add(item(PermissionUtil.TYPE_SHOW_WHEN_LOCKED, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri));
        }
        return items;
    }

    private static CallShowPermission item(int type, String action, Uri data) {
        PermissionIntent page = new PermissionIntent();
        page.setAction(action);
        page.setData(data);
        CallShowPermission item = new CallShowPermission();
        item.setType(type);
        item.setIntent(page);
        return item;
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for a PermissionUtil type. */
    public int checkPermission(int type) {
        Context context = RingDDApp.getContext();
        return PermissionStateChecker.getInstance(context).checkPermission(context, type);
    }

    /** Whether every permission to fix is on. */
    public boolean isAllGranted() {
        Context context = RingDDApp.getContext();
        for (CallShowPermission item : getFixItems(context)) {
            if (!PermissionUtil.isGranted(context, item.getType())) {
                return false;
            }
        }
        return true;
    }

    /** Opens the fix page, the default call app among its items. */
    public void openPermissionTool() {
        Context context = RingDDApp.getContext();
        context.startActivity(new Intent(context, PermissionFixActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the fix page for the permissions still off; {@code callback} hears whether all are
     * on when it closes.
     */
    public void fixPermissions(@NonNull Activity activity, @NonNull FixCallback callback) {
        PermissionFixActivity.setResultListener(callback::onResult);
        activity.startActivity(new Intent(activity, PermissionFixActivity.class)
                .putExtra(PermissionFixActivity.EXTRA_IN_PROCESS, true));
    }
}
