package com.soldaren.callshow;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.callshow.service.CallShowService;
import com.soldaren.callshow.ui.CallLogNotify;
import com.soldaren.callshow.ui.CallShowUiUtil;
import com.soldaren.callshow.ui.CallShowWindow;
import com.soldaren.core.ringtone.RingtoneSetManager;
import com.umeng.umzid.pro.CallShowInfo;

/**
 * The call show: its settings, kept in CallShowProvider (the video for every caller per SIM card,
 * the videos of single contacts, the on/off switch), and what CallShowService does with them while
 * a call rings: the chosen video over the call screen, then the after-call card.
 * Whether the device can show it at all is the first-commit ui.video.callshow.CallShowManager's
 * check, which also hands the video to the in-call UI.
 */
public class CallShowManager {
    private static final String TAG = "CallShowManager";
    public static final Uri CONFIG_URI = Uri.parse("content://com.soldaren.ringtone.callshow.provider/callshow_config");
    static final String GLOBAL_PHONE = "globalphone";
    /** SIM choice: 0 first card, 1 second card, 2 both. */
    private static final int SIM_ALL = 2;

    private static final CallShowManager INSTANCE = new CallShowManager();

    private Service service;
    private CallShowWindow window;
    private String ringingPhone;
    private long ringTime;
    private boolean answered;

    private CallShowManager() {
    }

    public static CallShowManager getInstance() {
        return INSTANCE;
    }

    public static boolean isDualSim(Context context) {
        return context != null && RingtoneSetManager.isDualSim(context);
    }

    /** Starts CallShowService, which then follows the phone's call state. */
    public static void wakeUp(Context context) {
        wakeUpWithParams(context, null);
    }

    /** As wakeUp, telling the service of a ringing call: "cs_phone_number" and "slot". */
    public static void wakeUpWithParams(Context context, @Nullable Bundle params) {
        Intent intent = new Intent(context, CallShowService.class);
        if (params != null) {
            intent.putExtras(params);
        }
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            // From O on a background app may only start a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("is_foreground_service", true);
                context.startForegroundService(intent);
            }
        }
    }

    /** Whether this device can show the call show. */
    public boolean isEnabled() {
        return com.soldaren.ui.video.callshow.CallShowManager.getInstance().isEnabled();
    }

    public void attachService(Service service) {
        this.service = service;
    }

    public void detachService() {
        dismissWindow();
        service = null;
    }

    public void writeLog(int priority, String msg) {
        Log.println(priority, TAG, msg);
    }

    /**
     * A ringing call (the intent names the number) shows its video; otherwise the phone's call
     * state says whether the call was answered or has ended, which closes the video and, after
     * the call, offers the after-call card.
     */
    public void handleCommand(@Nullable Intent intent, int flags, int startId) {
        if (service == null) {
            return;
        }
        String phone = intent == null ? null : intent.getStringExtra("cs_phone_number");
        if (!TextUtils.isEmpty(phone)) {
            onRinging(phone, Math.max(0, intent.getIntExtra("slot", 0)));
            return;
        }
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
            state = tm.getCallState();
        } catch (SecurityException e) {
            writeLog(Log.WARN, "call state: " + e);
        }
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            answered = ringingPhone != null;
            dismissWindow();
        } else if (state == TelephonyManager.CALL_STATE_IDLE && ringingPhone != null) {
            dismissWindow();
            String phoneNumber = ringingPhone;
            ringingPhone = null;
            if (!CallShowUiUtil.isNoLongerTip(service)) {
                new CallLogNotify(service).show(phoneNumber,
                        answered ? CallLogNotify.TYPE_ACCEPTED : CallLogNotify.TYPE_MISSED, ringTime, true);
            }
        }
    }

    private void onRinging(String phone, int sim) {
        dismissWindow();
        ringingPhone = phone;
        ringTime = System.currentTimeMillis();
        answered = false;
        CallShowInfo config = getConfig(service, phone, sim);
        if (config == null || !config.isEnabled() || TextUtils.isEmpty(config.path)) {
            writeLog(Log.INFO, "no call show for this call");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(service)) {
            writeLog(Log.WARN, "no overlay permission");
            return;
        }
        window = new CallShowWindow(service);
        if (!window.show(config, phone, sim)) {
            window = null;
        }
    }

    private void dismissWindow() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
    }

    /**
     * The video set for calls from {@code phone} on SIM {@code sim} (0 or 1): the contact's own
     * video if it has one, else the one for every caller; null when none is set.
     */
    @Nullable
    public static String getVideoPath(Context context, @Nullable String phone, int sim) {
        CallShowInfo config = getConfig(context, phone, sim);
        return config == null ? null : config.path;
    }

    /** The setting that applies to a call from {@code phone} on SIM {@code sim}; null when none. */
    @Nullable
    private static CallShowInfo getConfig(Context context, @Nullable String phone, int sim) {
        if (context == null || (CallShowUiUtil.isConfigCached(context) && CallShowUiUtil.getConfigCacheCount(context) == 0)) {
            return null;
        }
        CallShowInfo global = null;
        CallShowInfo contact = null;
        int count = 0;
        try (Cursor cursor = context.getContentResolver().query(CONFIG_URI, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                count++;
                CallShowInfo row = read(cursor);
                if (row.sim != SIM_ALL && row.sim != sim) {
                    continue;
                }
                if (GLOBAL_PHONE.equals(row.phone)) {
                    // A row for this very SIM wins over the one for both.
                    if (global == null || row.sim == sim) {
                        global = row;
                    }
                } else if (phone != null && !TextUtils.isEmpty(row.path) && PhoneNumberUtils.compare(phone, row.phone)) {
                    contact = row;
                }
            }
        }
        CallShowUiUtil.setConfigCached(context, true);
        CallShowUiUtil.setConfigCacheCount(context, count);
        if (contact != null) {
            // The switch for every caller also switches the contacts' videos.
            contact.enabled = global == null || global.enabled;
            return contact;
        }
        return global;
    }

    private static CallShowInfo read(Cursor cursor) {
        CallShowInfo row = new CallShowInfo();
        row.phone = cursor.getString(cursor.getColumnIndexOrThrow("phone"));
        row.sim = cursor.getInt(cursor.getColumnIndexOrThrow("sim"));
        row.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        row.target = cursor.getString(cursor.getColumnIndexOrThrow("target"));
        row.enabled = cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) != 0;
        return row;
    }

    /** Updates the row of {@code phone} on {@code sim} (every SIM's rows for SIM_ALL), or adds it. */
    private static boolean save(Context context, String phone, int sim, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        int rows = sim == SIM_ALL
                ? resolver.update(CONFIG_URI, values, "phone = ?", new String[]{phone})
                : resolver.update(CONFIG_URI, values, "phone = ? AND sim = ?", new String[]{phone, String.valueOf(sim)});
        if (rows > 0) {
            return true;
        }
        values.put("phone", phone);
        values.put("sim", sim);
        return resolver.insert(CONFIG_URI, values) != null;
    }

    /**
     * The call show for every caller.
     */
    public static final class SystemCallSetter {

        private SystemCallSetter() {
        }

        /** The setting for every caller on both cards (or the first card's); null when none. */
        @Nullable
        public static CallShowInfo getCallShowInfo(Context context) {
            return getConfig(context, null, 0);
        }

        /** Turns the call show on or off; false when it could not be stored. */
        public static boolean setEnabled(Context context, boolean enabled) {
            if (context == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("enabled", enabled ? 1 : 0);
            return save(context, GLOBAL_PHONE, SIM_ALL, values);
        }

        /** Shows {@code path} (through {@code target}) for every caller on both SIM cards. */
        public static boolean setVideo(Context context, Class<?> target, String path) {
            return setVideo(context, target, path, SIM_ALL);
        }

        /**
         * Shows {@code path} (through {@code target}) for every caller on SIM {@code sim}: 0 the
         * first card, 1 the second, 2 both.
         */
        public static boolean setVideo(Context context, Class<?> target, String path, int sim) {
            if (context == null || target == null || TextUtils.isEmpty(path)) {
                return false;
            }
            CallShowInfo current = getCallShowInfo(context);
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("target", target.getName());
            values.put("enabled", current == null || current.isEnabled() ? 1 : 0);
            boolean saved = save(context, GLOBAL_PHONE, sim, values);
            if (saved) {
                com.soldaren.ui.video.callshow.CallShowManager.getInstance().saveVideoSetting(path, 0);
            }
            return saved;
        }
    }

    /**
     * The call show of single contacts.
     */
    public static final class ContactCallSetter {

        private ContactCallSetter() {
        }

        /**
         * Shows {@code path} (through {@code target}) when {@code phone} calls on SIM {@code sim}
         * (0 the first card, 1 the second, 2 both).
         */
        public static boolean setContactVideo(Context context, String phone, Class<?> target, String path, int sim) {
            if (context == null || TextUtils.isEmpty(phone) || target == null || TextUtils.isEmpty(path)) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("target", target.getName());
            values.put("sim", sim);
            ContentResolver resolver = context.getContentResolver();
            String number = PhoneNumberUtils.stripSeparators(phone);
            if (resolver.update(CONFIG_URI, values, "phone = ?", new String[]{number}) > 0) {
                return true;
            }
            values.put("phone", number);
            return resolver.insert(CONFIG_URI, values) != null;
        }
    }
}
