package com.soldaren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ringtone.util.AppConfig;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Device, carrier and app facts that requests carry, and small parsing helpers. */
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
}
