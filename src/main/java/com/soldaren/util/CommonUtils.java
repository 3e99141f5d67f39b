package com.soldaren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.soldaren.base.bean.RingData;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.util.AppConfig;
import com.umeng.analytics.MobclickAgent;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Device, carrier and app facts that requests carry, the carrier enum and the carrier of a phone
 * number, and small parsing and formatting helpers.
 */
public class CommonUtils {

    /** The mobile carriers: China Mobile, Telecom, Unicom. */
    public enum Carrier {
        cm, ct, cu, unknown
    }

    /** The attribute's value, or "" when the item does not have it. */
    public static String getXmlAttribute(NamedNodeMap attrs, String name) {
        Node node = attrs == null ? null : attrs.getNamedItem(name);
        return node == null || node.getNodeValue() == null ? "" : node.getNodeValue();
    }

    /** The carrier of the SIM, from its operator code. */
    public static Carrier getServiceProvider() {
        TelephonyManager tm = (TelephonyManager) RingDDApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return Carrier.unknown;
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return Carrier.cm;
            case "46001":
            case "46006":
            case "46009":
                return Carrier.cu;
            case "46003":
            case "46005":
            case "46011":
                return Carrier.ct;
            default:
                return Carrier.unknown;
        }
    }

    /** The device's id, which the server counts users by. */
    public static String getUserId() {
        String id = Settings.Secure.getString(RingDDApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getProductName() {
        return RingDDApp.getContext().getPackageName();
    }

    public static String getInstallSource() {
        return AppConfig.getInstallSource();
    }

    /** The source that a fetched server config is recorded under: the install source. */
    public static String getConfigSource() {
        return getInstallSource();
    }

    public static String getExtraParam() {
        return "";
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int getVersionCode() {
        Context context = RingDDApp.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The SIM's subscriber id, or "" without the phone permission. */
    public static String getImsi() {
        try {
            TelephonyManager tm = (TelephonyManager) RingDDApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The carrier that a mainland mobile number belongs to, by its prefix; unknown for others. */
    public static Carrier getCarrierTypeByPhone(String phone) {
        if (phone == null) {
            return Carrier.unknown;
        }
        String number = phone.replaceAll("[\\s-]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.length() == 13 && number.startsWith("86")) {
            number = number.substring(2);
        }
        if (number.length() != 11 || !number.startsWith("1")) {
            return Carrier.unknown;
        }
        String p3 = number.substring(0, 3);
        String p4 = number.substring(0, 4);
        // Four-digit blocks first: they split a three-digit prefix between carriers.
        switch (p4) {
            case "1349":
            case "1700":
            case "1701":
            case "1702":
                return Carrier.ct;
            case "1703":
            case "1705":
            case "1706":
            case "1440":
                return Carrier.cm;
            case "1704":
            case "1707":
            case "1708":
            case "1709":
                return Carrier.cu;
            default:
                break;
        }
        switch (p3) {
            case "134": case "135": case "136": case "137": case "138": case "139":
            case "147": case "148": case "150": case "151": case "152": case "157":
            case "158": case "159": case "172": case "178": case "182": case "183":
            case "184": case "187": case "188": case "195": case "197": case "198":
                return Carrier.cm;
            case "130": case "131": case "132": case "145": case "146": case "155":
            case "156": case "166": case "167": case "171": case "175": case "176":
            case "185": case "186": case "196":
                return Carrier.cu;
            case "133": case "149": case "153": case "162": case "173": case "174":
            case "177": case "180": case "181": case "189": case "190": case "191":
            case "193": case "199":
                return Carrier.ct;
            default:
                return Carrier.unknown;
        }
    }

    public static Carrier getPhoneType(String phone) {
        return getCarrierTypeByPhone(phone);
    }

    public static Carrier getCarrier(String phone) {
        return getCarrierTypeByPhone(phone);
    }

    public static int dip2px(float dp) {
        return DeviceUtils.dp2px(dp);
    }

    public static int dp2px(float dp) {
        return DeviceUtils.dp2px(dp);
    }

    public static boolean isAppInstalled(String packageName) {
        return CarrierUtils.isAppInstalled(packageName);
    }

    /**
     * Records an analytics event with its values and a duration (seconds), which goes in as
     * "duration".
     */
    public static void recordEvent(Context context, String eventId, Map<String, String> values, int duration) {
        Map<String, String> params = new HashMap<>();
        if (values != null) {
            params.putAll(values);
        }
        params.put("duration", String.valueOf(duration));
        MobclickAgent.onEvent(context, eventId, params);
    }

    /** Whether both dates fall on the same calendar day. */
    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /** The text with only letters, digits and spaces kept, as carrier services take names. */
    public static String filterName(String name) {
        return name == null ? "" : name.replaceAll("[^\\p{L}\\p{N} ]", "");
    }

    /**
     * A ring's file name without extension: its name with the characters that file names cannot
     * hold replaced by "_", or its rid when it has no name.
     */
    public static String getRingFileName(RingData ring) {
        if (ring == null) {
            return "";
        }
        String name = ring.name == null ? "" : ring.name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_").trim();
        return name.isEmpty() ? ring.rid : name;
    }

    /** A duration in seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatDuration(int seconds) {
        int s = Math.max(seconds, 0);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** The name to show for a ring: its long name when it has one, else its name. */
    public static String getDisplayName(RingData ring) {
        if (ring == null) {
            return "";
        }
        return ring.longName != null && !ring.longName.isEmpty() ? ring.longName : ring.name;
    }

    /** A screen narrower than 360dp. */
    public static boolean isSmallScreen() {
        DisplayMetrics metrics = RingDDApp.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density < 360;
    }
}
