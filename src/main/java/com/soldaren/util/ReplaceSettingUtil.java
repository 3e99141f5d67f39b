package com.soldaren.util;

import android.app.Activity;

import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;

/**
 * The "replace the incoming-call page" setting of the call show: on when the app is the phone's
 * default call app (PermissionSettingsHelper does the system side).
 */
public class ReplaceSettingUtil {

    public static boolean isEnabled() {
        return PermissionSettingsHelper.isDefaultCallApp(RingDDApp.getContext());
    }

    /** Asks the system to let the app replace the call page; the answer comes back with requestCode. */
    public static void requestEnable(Activity activity, int requestCode) {
        PermissionSettingsHelper.requestDefaultCallApp(activity, requestCode);
    }
}
