package com.soldaren.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Device, screen and soft-input helpers, the ROM checks, small formatting and hashing helpers, and
 * the comment-rate rules that the comment screens share.
 */
public class DeviceUtils {

    /** Shortest gap between two comments that are let through. */
    static final long COMMENT_INTERVAL_MS = 10 * 1000L;

    private static final Object COMMENT_LOCK = new Object();
    /** The last comment that passed both checks, and when it passed. */
    private static String lastComment = "";
    private static long lastCommentTime;
    /** The text that isDuplicateComment last let through, kept until the interval check passes. */
    private static String pendingComment = "";

    private static Context context() {
        return RingDDApp.getContext();
    }

    // ---- screen ----

    /** dp to whole pixels, rounded, on this device's density. */
    public static int dp2px(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context().getResources().getDisplayMetrics()));
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    /** sp to pixels, with the user's font scale. */
    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context().getResources().getDisplayMetrics());
    }

    /** The system status bar's height in pixels; 24dp when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        Resources res = (context != null ? context : context()).getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = res.getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return Math.round(24 * res.getDisplayMetrics().density);
    }

    /**
     * Whether the system runs in dark (night) mode. The screens then keep the light status bar
     * flag off, since dark icons would not show.
     */
    public static boolean isDarkMode(Context context) {
        Context ctx = context != null ? context : context();
        int mode = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isNightMode(Context context) {
        return isDarkMode(context);
    }

    /**
     * Whether the app's dark mode follows the system's. The app has no dark-mode option of its
     * own, so its screens and dialogs always follow the system (force dark stays allowed).
     */
    public static boolean isDarkModeFollowSystem() {
        return true;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        return new BitmapDrawable(context().getResources(), bitmap);
    }

    // ---- soft input ----

    public static void hideSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and opens the keyboard for it. */
    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- device ----

    /** The SIM's carrier. */
    public static CommonUtils.Carrier getCarrier() {
        return CommonUtils.getServiceProvider();
    }

    /** The phone's IMEI (device id), or "" without the phone permission or on newer systems. */
    @SuppressWarnings("deprecation")
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", or "" when the system hides it. */
    public static String getMc() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interface list: the address stays unknown
        }
        return "";
    }

    /** The suffix of preference keys that start again with each app version. */
    public static String getKeySuffix() {
        return CarrierUtils.getPrefSuffix();
    }

    // ---- ROMs ----

    private static boolean isMaker(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    /** Xiaomi (MIUI), Redmi included. */
    public static boolean isXiaomi() {
        return isMaker("xiaomi", "redmi") || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isVivo() {
        return isMaker("vivo");
    }

    public static boolean isSamsung() {
        return isMaker("samsung");
    }

    public static boolean isOnePlus() {
        return isMaker("oneplus");
    }

    /**
     * ROMs whose own permission manager lists the app's permissions (MIUI, vivo, OPPO, Huawei and
     * Honor, Meizu): the user is sent there to switch them on.
     */
    public static boolean isPermissionManagerRom() {
        return isXiaomi() || isVivo() || isMaker("oppo", "realme", "huawei", "honor", "meizu");
    }

    /** ROMs with the extra "pop up from background" and "show on lock screen" permissions. */
    public static boolean isRomWithExtraPermissions() {
        return isXiaomi() || isVivo();
    }

    /** The ROM's own version (MIUI, vivo, ColorOS, EMUI), else the build's display id. */
    public static String getOsVersion() {
        String[] keys = {"ro.miui.ui.version.name", "ro.vivo.os.version", "ro.build.version.opporom",
                "ro.build.version.emui"};
        for (String key : keys) {
            String value = getSystemProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return Build.DISPLAY == null ? Build.VERSION.RELEASE : Build.DISPLAY;
    }

    /** A system property of the ROM, or "" when it is not set. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Object value = props.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---- rings and files ----

    /**
     * The cover to show for a ring: its own cover picture, else its video's cover, else "" (the
     * callers then show their placeholder).
     */
    public static String getCoverUrl(RingData ring) {
        if (ring == null) {
            return "";
        }
        if (!TextUtils.isEmpty(ring.ringCover)) {
            return ring.ringCover;
        }
        String videoCover = ring.getVideoCoverUrl();
        return videoCover == null ? "" : videoCover;
    }

    /** The last part of a path or URL, without its query and its extension: "/a/b/song.mp3" gives "song". */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    /** Writes the bitmap to path, making its folder; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The lowercase hex MD5 of the text ("" for null). */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        MessageDigest digest = newMd5();
        return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Whether the file exists and its MD5 equals the given one (in any letter case). */
    public static boolean checkMd5(String path, String md5) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(md5)) {
            return false;
        }
        return md5.equalsIgnoreCase(fileMd5(path));
    }

    /** The lowercase hex MD5 of the file's bytes, or null when it cannot be read. */
    public static String fileMd5(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = newMd5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newMd5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    // ---- text ----

    /** Digits only, at least one. */
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Now, in the given SimpleDateFormat pattern. */
    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * A time for lists: "刚刚" under a minute, then minutes, hours and days ago up to 30 days,
     * then "MM-dd" in this year and "yyyy-MM-dd" before it.
     */
    public static String formatTime(Date date) {
        if (date == null) {
            return "";
        }
        long diff = System.currentTimeMillis() - date.getTime();
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 30 * day) {
            return diff / day + "天前";
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A count for lists: 9999 stays "9999", 12345 gives "1.2万", 123456789 gives "1.2亿". */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else if (count < 100000000) {
            return oneDecimal(count / 10000.0) + "万";
        }
        return oneDecimal(count / 100000000.0) + "亿";
    }

    private static String oneDecimal(double value) {
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    // ---- comment rate rules ----

    /**
     * Whether the comment is nearly the same as the last comment let through: at least four
     * fifths of its characters stay in place (by edit distance, ignoring whitespace). A text that
     * passes is held until {@link #isCommentIntervalAllowed} lets it through, so callers check
     * this first.
     */
    public static boolean isDuplicateComment(String comment) {
        String text = comment == null ? "" : comment.replaceAll("\\s+", "");
        synchronized (COMMENT_LOCK) {
            if (!text.isEmpty() && !lastComment.isEmpty()) {
                int longest = Math.max(text.length(), lastComment.length());
                if (editDistance(text, lastComment) * 5 <= longest) {
                    return true;
                }
            }
            pendingComment = text;
            return false;
        }
    }

    /**
     * Whether a comment at time now (ms) comes at least {@link #COMMENT_INTERVAL_MS} after the
     * last one let through. When it does, it becomes the last one, with the text that
     * isDuplicateComment held.
     */
    public static boolean isCommentIntervalAllowed(long now) {
        synchronized (COMMENT_LOCK) {
            if (lastCommentTime > 0 && now - lastCommentTime < COMMENT_INTERVAL_MS) {
                return false;
            }
            lastCommentTime = now;
            lastComment = pendingComment;
            pendingComment = "";
            return true;
        }
    }

    private static int editDistance(String a, String b) {
        int[] prev = new int[b.length() + 1];
        int[] cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }
}
