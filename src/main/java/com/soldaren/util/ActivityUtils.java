package com.soldaren.util;

import android.app.Activity;
import android.content.Intent;

import com.soldaren.ui.settings.UserFeedbackActivity;

/** Another name of DeviceUtils (sizes, dark mode, soft input) for screens; the work is DeviceUtils'. */
public class ActivityUtils extends DeviceUtils {

    /** Whether the device draws no dark icons on a light status bar; every device from API 23 does. */
    public static boolean isLightStatusBarUnsupported(Activity activity) {
        return false;
    }

    /** Opens the page on which the user writes to the app's team (the feedback page). */
    public static void contactOfficial(Activity activity) {
        activity.startActivity(new Intent(activity, UserFeedbackActivity.class));
    }
}
