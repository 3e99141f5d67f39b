package com.soldaren.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * The SIM's carrier and phone numbers, the app's version, installing and launching apps, the
 * home-screen shortcut, the continuous-play setting, and the reports that go to the backend
 * (installed apps, feedback, errors).
 */
public class CarrierUtils {
    private static final String TAG = "CarrierUtils";

    /** Intent extra (int) that says where WelcomeActivity was started from. */
    public static final String EXTRA_WHERE = "extra_where";
    /** EXTRA_WHERE value asking WelcomeActivity to show the splash even when brought to front. */
    public static final int WHERE_SHOW_SPLASH = 1;

    private static final String PREF_AUTO_PLAY_NEXT = "pref_auto_play_next";
    /** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Context context() {
        return RingDDApp.getContext();
    }

    // ---- version ----

    public static String getVersionName() {
        return AppConfig.getVersionName();
    }

    /** Suffix of preference keys that start again with each app version: the version name. */
    public static String getPrefSuffix() {
        return getVersionName();
    }

    // ---- carrier and phone ----

    /** The SIM's carrier. */
    public static CommonUtils.Carrier getCarrier() {
        return CommonUtils.getServiceProvider();
    }

    /** The SIM is China Mobile's. */
    public static boolean isCmcc() {
        return getCarrier() == CommonUtils.Carrier.cm;
    }

    /** The SIM is China Telecom's. */
    public static boolean isCtcc() {
        return getCarrier() == CommonUtils.Carrier.ct;
    }

    /** The SIM is China Unicom's. */
    public static boolean isCucc() {
        return getCarrier() == CommonUtils.Carrier.cu;
    }

    public static String getImsi() {
        return CommonUtils.getImsi();
    }

    /** Whether the text is a mainland mobile number (11 digits, 13x to 19x). */
    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && PHONE_NUMBER.matcher(phone.trim()).matches();
    }

    /**
     * The SIM's own number without "+86", or "" when the SIM does not tell it or the phone
     * permission is missing.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getLocalPhone() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return "";
            }
            number = number.replaceAll("[\\s-]", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** A random code of the given number of digits, e.g. "048213" for 6. */
    public static String randomDigits(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /** Now as "yyyy-MM-dd HH:mm:ss", the form the server's dates have. */
    public static String getDateTime() {
        return DeviceUtils.getDate("yyyy-MM-dd HH:mm:ss");
    }

    // ---- apps ----

    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the app's launcher screen; false when it has none. */
    public static boolean launchApp(Context context, String packageName) {
        Context ctx = context != null ? context : context();
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }

    /** Opens the system installer for the APK at path. */
    public static void installApk(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            Logger.warn(TAG, "installApk: no file at " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context().startActivity(intent);
    }

    /**
     * Asks the launcher to pin a shortcut that opens this app, with the given label and icon.
     * Launchers that do not take pinned shortcuts leave it out.
     */
    public static void createShortcut(Context context, String name, int iconRes) {
        Context ctx = context != null ? context : context();
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
            Logger.debug(TAG, "createShortcut: the launcher takes no pinned shortcuts");
            return;
        }
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) {
            return;
        }
        launch.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(ctx, ctx.getPackageName() + ".main")
                .setShortLabel(name)
                .setIcon(IconCompat.createWithResource(ctx, iconRes))
                .setIntent(launch)
                .build();
        ShortcutManagerCompat.requestPinShortcut(ctx, info, null);
    }

    /**
     * Sends the user-installed apps (package, label, version) to the backend as the "applist"
     * command, off the main thread.
     */
    public static void sendAppList() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = context().getPackageManager();
                JSONArray apps = new JSONArray();
                try {
                    for (PackageInfo info : pm.getInstalledPackages(0)) {
                        ApplicationInfo app = info.applicationInfo;
                        if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        JSONObject item = new JSONObject();
                        item.put("pkg", info.packageName);
                        item.put("name", String.valueOf(pm.getApplicationLabel(app)));
                        item.put("ver", info.versionName == null ? "" : info.versionName);
                        apps.put(item);
                    }
                    JSONObject body = new JSONObject();
                    body.put("apps", apps);
                    String ret = RingHttpRequest.postRequest("applist", "", body);
                    Logger.debug(TAG, "sendAppList: " + apps.length() + " apps, answer: " + ret);
                } catch (JSONException e) {
                    Logger.error(TAG, "sendAppList: " + e);
                }
            }
        });
    }

    public static void submitFeedback(String content, String contact) {
        submitFeedback(content, contact, false);
    }

    /**
     * Sends the user's feedback and contact to the backend as the "feedback" command, off the
     * main thread. fromCallShow marks feedback given on the call-show help screen.
     */
    public static void submitFeedback(String content, String contact, boolean fromCallShow) {
        final JSONObject body = new JSONObject();
        try {
            body.put("content", content == null ? "" : content);
            body.put("contact", contact == null ? "" : contact);
            body.put("from", fromCallShow ? "callshow" : "app");
            body.put("device", CommonUtils.getDeviceName());
            body.put("os", DeviceUtils.getOsVersion());
            body.put("ver", getVersionName());
        } catch (JSONException e) {
            Logger.error(TAG, "submitFeedback: " + e);
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String ret = RingHttpRequest.postRequest("feedback", "", body);
                Logger.debug(TAG, "submitFeedback answer: " + ret);
            }
        });
    }

    /** Logs an unexpected state and reports it to the log server. */
    public static void reportError(String message) {
        Logger.error(TAG, message);
        HttpUtils.logEvent("error", message == null ? "" : message);
    }

    // ---- settings ----

    /** Whether the player goes on to the next ring by itself (on unless the user turned it off). */
    public static boolean isAutoPlayNextEnabled() {
        return PrefsUtils.getInt(context(), PREF_AUTO_PLAY_NEXT, 1) == 1;
    }

    public static void setContinuousPlay(boolean enabled) {
        PrefsUtils.putInt(context(), PREF_AUTO_PLAY_NEXT, enabled ? 1 : 0);
    }
}
