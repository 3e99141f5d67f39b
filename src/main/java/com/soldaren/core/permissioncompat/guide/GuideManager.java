package com.soldaren.core.permissioncompat.guide;

import android.content.Context;

/**
 * Shows the permission guide (PermissionGuideActivity) over a system permission page and closes
 * it again.
 */
public class GuideManager {
    private Context context;

    public void show(Context context, GuideUiConfig config) {
        this.context = context.getApplicationContext();
        PermissionGuideActivity.startWithConfig(this.context, config);
    }

    /** Closes the guide if this manager showed it. */
    public void dismiss() {
        if (context != null) {
            // A start without a config closes the guide that is open.
            PermissionGuideActivity.start(context);
        }
    }

    /** Closes the guide and forgets it. */
    public void release() {
        dismiss();
        context = null;
    }
}
