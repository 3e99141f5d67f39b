/*
 * Checks and requests permission-like states: overlay and keyguard permissions, ROM-specific
 * states through PermissionSettingsHelper or a reflective AppOpsManager.checkOp call,
 * default-dialer status, and notification-listener access. RomChecker picks the branch, but the
 * order differs: state checks test isRomPermissionManaged before isMiui, while
 * openPermissionSettings tests isMiui first. Settings pages open with startActivityForResult using
 * the caller's requestCode, falling back to the app-details page when a specific screen fails.
 * State kept across calls is the cached checkOp Method and the default dialer package that
 * isDefaultDialer saves and getDefaultDialerPackage reads.
 */
package com.soldaren.ringtone.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.soldaren.ringtone.rom.RomChecker;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    /**
     * Preference key under which isDefaultDialer saves the current default dialer package for
     * getDefaultDialerPackage.
     */
    private static final String DEFAULT_PHONE_CALL_PACKAGE_KEY = "default_phone_call_package";

    /**
     * AppOpsManager.checkOp found by reflection on first use in getPermissionState and reused
     * after that.
     */
    private static Method checkOpMethod;

    private PermissionUtils() {
    }

    /**
     * 注意：只有 6.0 以上系统有运行时权限
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static boolean hasOverlayPermission(@NonNull Context context) {
        // Only PERMISSION_GRANTED counts; both denial results and any other value give false.
        switch (PermissionChecker.checkSelfPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            case PermissionChecker.PERMISSION_GRANTED:
                return true;
            case PermissionChecker.PERMISSION_DENIED:
            case PermissionChecker.PERMISSION_DENIED_APP_OP:
            default:
                return false;
        }
    }

    /**
     * Same mapping as hasOverlayPermission, applied to DISABLE_KEYGUARD.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static boolean hasDisableKeyguardPermission(@NonNull Context context) {
        switch (PermissionChecker.checkSelfPermission(context, Manifest.permission.DISABLE_KEYGUARD)) {
            case PermissionChecker.PERMISSION_GRANTED:
                return true;
            case PermissionChecker.PERMISSION_DENIED:
            case PermissionChecker.PERMISSION_DENIED_APP_OP:
            default:
                return false;
        }
    }

    /**
     * Returns a state code for one PermissionConfig key. Managed ROMs hand the three ROM keys to
     * PermissionSettingsHelper; when only isMiui holds, the key becomes an AppOpsManager constant
     * name and its mode is read through checkOp, e.g. SHOW_ACTIVITY_WHEN_LOCK becomes
     * OP_SHOW_WHEN_LOCKED, whose int value goes in with this app's uid and package. Every other
     * path, such as a managed ROM with DEFAULT_CALL_APP, API below 19, or neither ROM check,
     * returns 1.
     */
    public static int getPermissionState(Context context, @NonNull String encode) {
        if (RomChecker.isRomPermissionManaged()) {
            if (encode.equals(PermissionConfig.SHOW_ACTIVITY_WHEN_LOCK)) {
                return PermissionSettingsHelper.checkPermission(context, encode);
            } else if (encode.equals(PermissionConfig.SHOW_ACTIVITY_FROM_BACKGROUND)) {
                return PermissionSettingsHelper.checkPermission(context, encode);
            }
            else if (encode.equals(PermissionConfig.READ_CONTACTS)) {
                return PermissionSettingsHelper.checkPermission(context, encode);
            }
        } else if (RomChecker.isMiui()) {
            encode = getAppOpName(encode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    Context ctxt = context.getApplicationContext();
                    String pkg = ctxt.getPackageName();
                    int uid = context.getApplicationInfo().uid;
                    Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                    // Looked up once with the signature (int, int, String) and kept in
                    // checkOpMethod for later calls.
                    if (checkOpMethod == null) {
                        checkOpMethod = appOpsClass.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                    }
                    // The constant is read by name; setAccessible allows the read even if the
                    // field is not public, and since the field is static the argument to get is
                    // ignored.
                    Field opField = appOpsClass.getDeclaredField(encode);
                    opField.setAccessible(true);
                    int opType = (Integer) opField.get(Integer.class);
                    int type = (Integer) checkOpMethod.invoke(manager, opType, uid, pkg);
                    return type;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return 1;
                }
            }
        }
        return 1;
    }

    /**
     * Starts the launcher activity of packageName for result; returns quietly when the package is
     * not installed, and opens this app's details page if starting the activity throws.
     */
    private static void startAppLaunchActivity(Activity activity, int requestCode, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return ;
        }

        // A MAIN/LAUNCHER intent limited to the package finds its launcher activities; the first
        // one returned is then started through an explicit component.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);

        List<ResolveInfo> resolveInfoList = activity.getPackageManager().queryIntentActivities(intent, 0);
        Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
        ResolveInfo resolveinfo = iterator.next();
        if (resolveinfo != null) {
            String packageName2 = resolveinfo.activityInfo.packageName;
            String className = resolveinfo.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(packageName2, className);
            launchIntent.setComponent(cn);
            try {
                activity.startActivityForResult(launchIntent, requestCode);
            } catch (Exception e) {
                openAppDetailsSettings(activity, requestCode);
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the package to offer back as default dialer: RomChecker.isMiui() and isSamsung()
     * each force a fixed contacts package, otherwise the value saved by isDefaultDialer is used,
     * or com.android.dialer when nothing non-empty was saved.
     */
    private static String getDefaultDialerPackage() {
        String packageName = PrefsUtils.getString(RingDDApp.getContext(),DEFAULT_PHONE_CALL_PACKAGE_KEY);
        if (RomChecker.isMiui()) {
            packageName = "com.android.contacts";
        } else if (RomChecker.isSamsung()) {
            packageName = "com.samsung.android.contacts";
        } else if (TextUtils.isEmpty(packageName)) {
            packageName = "com.android.dialer";
        }
        return packageName;
    }

    /**
     * Maps a PermissionConfig key, ignoring case, to an AppOpsManager field name, e.g.
     * read_contacts to OP_READ_CONTACTS; other keys come back unchanged and are used as field
     * names as they are.
     */
    @NonNull
    private static String getAppOpName(@NonNull String encode) {
        if (encode.equalsIgnoreCase(PermissionConfig.SHOW_ACTIVITY_WHEN_LOCK)) {
            return "OP_SHOW_WHEN_LOCKED";
        } else if (encode.equalsIgnoreCase(PermissionConfig.SHOW_ACTIVITY_FROM_BACKGROUND)) {
            return "OP_BACKGROUND_START_ACTIVITY";
        } else if (encode.equalsIgnoreCase(PermissionConfig.READ_CONTACTS)) {
            return "OP_READ_CONTACTS";
        }
        return encode;
    }

    /**
     * 应用信息页面
     */
    private static void openAppDetailsSettings(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MIUI 权限编辑页面
     */
    private static void openMiuiPermissionEditor(Activity activity, int requestCode) {
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.putExtra("extra_pkgname", activity.getPackageName());

            // If no activity handles the MIUI editor action, or starting it throws, the app
            // details page opens instead.
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                openAppDetailsSettings(activity, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openAppDetailsSettings(activity, requestCode);
        }
    }

    /**
     * 针对不同手机 打开权限设置界面
     */
    private static void openPhonePermissionPage(Activity activity, int requestCode) {
        PermissionSettingsHelper.openPermissionSettings(activity, requestCode);
    }

    /**
     * Decides whether the lock-screen item applies: on managed ROMs the answer is
     * PermissionSettingsHelper.needsLockScreenPermission, when only isMiui holds it is true,
     * elsewhere false.
     */
    public static boolean canShowWhenLocked(Context context) {
        if (RomChecker.isRomPermissionManaged()) {
            return PermissionSettingsHelper.needsLockScreenPermission(context);
        } else if (RomChecker.isMiui()) {
            return true;
        }

        return false;
    }

    /**
     * Same pattern as canShowWhenLocked for the background-popup item, using
     * needsBackgroundPopupPermission on managed ROMs.
     */
    public static boolean canStartActivityFromBackground(Context context) {
        if (RomChecker.isRomPermissionManaged()) {
            return PermissionSettingsHelper.needsBackgroundPopupPermission(context);
        } else if (RomChecker.isMiui()) {
            return true;
        }
        return false;
    }

    /**
     * 是否可以弹出 设置为默认通话APP的对话框
     */
    public static boolean isChangeDefaultDialerIntentResolvable(Context context) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Compares TelecomManager's default dialer package with this app's package; below API 23 or
     * without a TelecomManager it returns false and saves nothing.
     */
    public static boolean isDefaultDialer(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager == null) {
                return false;
            }

            String defaultPackage = telecomManager.getDefaultDialerPackage();
            if (!TextUtils.isEmpty(defaultPackage) && defaultPackage.equals(context.getPackageName())) {
                return true;
            }
            // Reached when this app is not the default: the current default, possibly empty or
            // null, is saved so requestDefaultDialerDefault can later offer it back.
            PrefsUtils.putString(RingDDApp.getContext(), DEFAULT_PHONE_CALL_PACKAGE_KEY, defaultPackage);
        }
        return false;
    }

    /**
     * True when this package is among those NotificationManagerCompat reports as enabled
     * listeners.
     */
    public static boolean isNotificationListenerEnabled(@NonNull Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        if (packageNames.contains(context.getPackageName())) {
            return true;
        }
        return false;
    }

    public static void openNotificationListenerSettings(@NonNull Activity activity, int requestCode) {
        try {
            // From API 22 the Settings constant is used, below it the same action as a literal
            // string; if starting throws, the error is only logged and nothing opens.
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS) : new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the system to make the package from getDefaultDialerPackage the default dialer, e.g.
     * com.android.dialer on a device with no ROM match and nothing saved.
     */
    public static void requestDefaultDialerDefault(@NonNull Activity activity, int requestCode) {
        startChangeDefaultDialerIntent(activity, getDefaultDialerPackage(), requestCode);
    }

    public static void requestDefaultDialerSelf(@NonNull Activity activity, int requestCode) {
        String packageName = activity.getPackageName();
        startChangeDefaultDialerIntent(activity, packageName, requestCode);
    }

    /**
     * Does nothing below API 23; a failed start is logged and sent as the set_default_dialer_error
     * analytics event carrying the requested package name.
     */
    private static void startChangeDefaultDialerIntent(@NonNull Activity activity, String packageName, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent("android.telecom.action.CHANGE_DEFAULT_DIALER");
                intent.putExtra("android.telecom.extra.CHANGE_DEFAULT_DIALER_PACKAGE_NAME", packageName);

                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                Map<String, String> properties = new HashMap<>();
                properties.put("packageName", packageName);
                MobclickAgent.onEvent(activity, "set_default_dialer_error", properties);
            }
        }
    }

    /**
     * Opens the most specific screen: openMiuiPermissionEditor whenever isMiui holds, even if the
     * ROM is also managed, then PermissionSettingsHelper's page, else the app-details page.
     */
    public static void openPermissionSettings(Activity activity, int requestCode) {
        if (RomChecker.isMiui()) {
            openMiuiPermissionEditor(activity, requestCode);
        } else if (RomChecker.isRomPermissionManaged()) {
            openPhonePermissionPage(activity, requestCode);
        } else {
            openAppDetailsSettings(activity, requestCode);
        }
    }
}
