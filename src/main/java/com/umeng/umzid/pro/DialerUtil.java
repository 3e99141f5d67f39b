package com.umeng.umzid.pro;

import android.content.Context;
import android.telecom.TelecomManager;

/** The phone's call apps: getDefaultDialerPackage gives the package of the default call app, or null. */
public class DialerUtil {

    public static String getDefaultDialerPackage(Context context) {
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        return telecom == null ? null : telecom.getDefaultDialerPackage();
    }
}
