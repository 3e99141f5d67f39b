package com.soldaren.callshow;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.soldaren.core.ringtone.RingtoneSetManager;

/**
 * The call show settings: whether incoming calls show a video, the video for every caller (per
 * SIM card) and the videos of single contacts. Each setting names the video file and the class
 * that shows it during the call.
 */
public class CallShowManager {
    private static final String PREFS = "callshow_config";
    private static final String KEY_ENABLED = "enabled";
    /** SIM choice: 0 first card, 1 second card, 2 both. */
    private static final int SIM_ALL = 2;

    private CallShowManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isDualSim(Context context) {
        return context != null && RingtoneSetManager.isDualSim(context);
    }

    /**
     * The video file set for calls from {@code phone} on SIM {@code sim} (0 or 1): the contact's
     * own video if it has one, else the one for every caller; null when none is set.
     */
    @Nullable
    public static String getVideoPath(Context context, @Nullable String phone, int sim) {
        if (context == null) {
            return null;
        }
        SharedPreferences p = prefs(context);
        if (!TextUtils.isEmpty(phone)) {
            String path = p.getString(contactKey(phone, "path"), null);
            int contactSim = p.getInt(contactKey(phone, "sim"), SIM_ALL);
            if (!TextUtils.isEmpty(path) && (contactSim == SIM_ALL || contactSim == sim)) {
                return path;
            }
        }
        String path = p.getString("sim" + sim + "_path", null);
        return TextUtils.isEmpty(path) ? p.getString("sim" + SIM_ALL + "_path", null) : path;
    }

    private static String contactKey(String phone, String field) {
        return "contact_" + PhoneNumberUtils.stripSeparators(phone) + "_" + field;
    }

    /**
     * The call show for every caller.
     */
    public static final class SystemCallSetter {

        private SystemCallSetter() {
        }

        /** Turns the call show on or off; false when it could not be stored. */
        public static boolean setEnabled(Context context, boolean enabled) {
            return context != null && prefs(context).edit().putBoolean(KEY_ENABLED, enabled).commit();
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
            SharedPreferences.Editor editor = prefs(context).edit()
                    .putString("target_" + path, target.getName());
            if (sim == SIM_ALL) {
                editor.putString("sim0_path", path).putString("sim1_path", path);
            }
            return editor.putString("sim" + sim + "_path", path).commit();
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
            return prefs(context).edit()
                    .putString(contactKey(phone, "path"), path)
                    .putInt(contactKey(phone, "sim"), sim)
                    .putString("target_" + path, target.getName())
                    .commit();
        }
    }
}
