package com.soldaren.util.widget;

import android.app.Activity;

/**
 * Attached to a reward ad's own screen while its video plays. No reward-ad SDK is in this build
 * (its stand-ins hand out no video), so no such screen opens and the helper has nothing to do.
 */
public class AdActivityHelper {

    public AdActivityHelper(Activity activity) {
    }
}
