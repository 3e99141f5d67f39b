package com.soldaren.util;

import android.app.Activity;

/** Another name of DeviceUtils (sizes, dark mode, soft input) for screens; the work is DeviceUtils'. */
public class ActivityUtils extends DeviceUtils {

    /** Whether the device draws no dark icons on a light status bar; every device from API 23 does. */
    public static boolean isLightStatusBarUnsupported(Activity activity) {
        return false;
    }
}
