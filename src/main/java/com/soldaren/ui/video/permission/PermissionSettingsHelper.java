package com.soldaren.ui.video.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.widget.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The system side of the call-show permissions: the app's permission settings page (the ROM's
 * own editor on MIUI), the default call app (dialer role), the ROM-specific "pop up from
 * background" / "show on lock screen" permissions, and the contacts' own ringtones.
 */
public class PermissionSettingsHelper {

    private static final String TAG = "PermissionSettingsHelper";

    /** checkPermission's answer for a granted permission; anything else is not granted. */
    public static final int PERMISSION_GRANTED = 0;
    public static final int PERMISSION_DENIED = 1;

    /** Opens the page where the user switches the app's permissions on; the result comes back with requestCode. */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        if (DeviceUtils.isXiaomi()) {
            Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR");
            editor.putExtra("extra_pkgname", activity.getPackageName());
            if (!activity.getPackageManager().queryIntentActivities(editor, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                activity.startActivityForResult(editor, requestCode);
                return;
            }
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.w(TAG, "no settings page: " + e);
        }
    }

    /** As openPermissionSettings(Activity, int), with the result going back to the fragment. */
    public static void openPermissionSettings(Fragment fragment, int requestCode) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", fragment.getActivity().getPackageName(), null));
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.w(TAG, "no settings page: " + e);
        }
    }

    /** Whether this app is the phone's default call app (it then shows the call screen). */
    public static boolean isDefaultCallApp(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) context.getSystemService(Context.ROLE_SERVICE);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_DIALER);
            }
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager != null && context.getPackageName().equals(telecomManager.getDefaultDialerPackage());
    }

    /** Asks the system to make this app the default call app; the answer comes back with requestCode. */
    public static void requestDefaultCallApp(Activity activity, int requestCode) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
            if (roleManager != null && roleManager.isRoleAvailable(RoleManager.ROLE_DIALER)) {
                intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER);
            }
        }
        if (intent == null) {
            intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Logger.w(TAG, "cannot ask for the dialer role: " + e);
            openPermissionSettings(activity, requestCode);
        }
    }

    /** Whether a call app (an app that dials) is installed. */
    public static boolean isDialerExists(Context context) {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
        return !context.getPackageManager().queryIntentActivities(dial, 0).isEmpty();
    }

    /** Whether the call show can be drawn over the call screen: the app is the call app or may draw over others. */
    public static boolean hasCallShowPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return isDefaultCallApp(context) || Settings.canDrawOverlays(context);
    }

    /** Whether the ROM has its own "pop up from background" permission that the user must switch on. */
    public static boolean needsBackgroundPopupPermission(Context context) {
        return DeviceUtils.isRomWithExtraPermissions();
    }

    /** Whether the ROM has its own "show on lock screen" permission that the user must switch on. */
    public static boolean needsLockScreenPermission(Context context) {
        return DeviceUtils.isRomWithExtraPermissions();
    }

    /**
     * The state of a call-show permission by its PermissionTexts key: PERMISSION_GRANTED or
     * PERMISSION_DENIED. The ROM permissions are read from the ROM's app ops; a ROM without them
     * grants them.
     */
    public static int checkPermission(Context context, String key) {
        if (PermissionTexts.KEY_READ_CONTACTS.equals(key)) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED ? PERMISSION_GRANTED : PERMISSION_DENIED;
        }
        if (PermissionTexts.KEY_DEFAULT_CALL_APP.equals(key)) {
            return isDefaultCallApp(context) ? PERMISSION_GRANTED : PERMISSION_DENIED;
        }
        String op;
        if (PermissionTexts.KEY_SHOW_FROM_BACKGROUND.equals(key)) {
            op = "OP_BACKGROUND_START_ACTIVITY";
        } else if (PermissionTexts.KEY_SHOW_WHEN_LOCK.equals(key)) {
            op = "OP_SHOW_WHEN_LOCKED";
        } else {
            return PERMISSION_DENIED;
        }
        if (!DeviceUtils.isRomWithExtraPermissions()) {
            return PERMISSION_GRANTED;
        }
        return checkRomOp(context, op);
    }

    private static int checkRomOp(Context context, String opName) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Field opField = AppOpsManager.class.getDeclaredField(opName);
            opField.setAccessible(true);
            int op = (Integer) opField.get(null);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, op, context.getApplicationInfo().uid, context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? PERMISSION_GRANTED : PERMISSION_DENIED;
        } catch (Throwable e) {
            Logger.w(TAG, "cannot read " + opName + ": " + e);
            return PERMISSION_DENIED;
        }
    }

    /**
     * Clears the ringtones set on single contacts, so every contact rings with the phone's
     * ringtone again. Asks for the contacts permission first (answer comes back with requestCode).
     */
    public static void resetContactsRingtone(final Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS}, requestCode);
            return;
        }
        final Context app = activity.getApplicationContext();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int count;
                try {
                    ContentValues values = new ContentValues();
                    values.putNull(ContactsContract.Contacts.CUSTOM_RINGTONE);
                    count = app.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                            ContactsContract.Contacts.CUSTOM_RINGTONE + " IS NOT NULL", null);
                } catch (Exception e) {
                    Logger.w(TAG, "reset contacts ringtone failed: " + e);
                    count = -1;
                }
                ToastUtils.show(count < 0 ? "恢复失败" : "已恢复联系人铃声");
            }
        });
    }
}
