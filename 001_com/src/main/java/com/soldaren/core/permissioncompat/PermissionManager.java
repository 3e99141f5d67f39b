package com.soldaren.core.permissioncompat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.soldaren.ui.video.permission.PermissionItem;
import com.soldaren.ui.video.permission.PermissionSettingsHelper;
import com.soldaren.ui.video.permission.PermissionTexts;

/**
 * Checks and fixes the permissions the call show needs (default call app, pop-up from background,
 * show on the lock screen, contacts), as listed by ui.video.permission.PermissionManager: the
 * system page for the first missing one opens, and when the user comes back to the screen the
 * permissions are checked again and the caller is told.
 */
public class PermissionManager {
    private static final int REQUEST_FIX = 0x5046;

    /** Told whether every permission is granted after the fix. */
    public interface FixCallback {
        void onResult(boolean granted);
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    private static com.soldaren.ui.video.permission.PermissionManager items() {
        return com.soldaren.ui.video.permission.PermissionManager.getInstance();
    }

    /** Checks every permission again; true when all are granted. */
    public boolean isAllGranted() {
        return items().refreshAllGranted();
    }

    /**
     * Opens the system page for the first permission still missing; {@code callback} is told,
     * once {@code activity} is back in front, whether all are granted now (at once when they
     * already are).
     */
    public void fixPermissions(@NonNull Activity activity, @NonNull FixCallback callback) {
        if (isAllGranted()) {
            callback.onResult(true);
            return;
        }
        PermissionItem missing = null;
        for (PermissionItem item : items().getPermissionItems()) {
            if (!item.isGranted()) {
                missing = item;
                break;
            }
        }
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean left;

            @Override
            public void onActivityPaused(Activity a) {
                if (a == activity) {
                    left = true;
                }
            }

            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity && left) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    callback.onResult(isAllGranted());
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        if (missing != null && PermissionTexts.KEY_DEFAULT_CALL_APP.equals(missing.getKey())) {
            PermissionSettingsHelper.requestDefaultCallApp(activity, REQUEST_FIX);
        } else {
            PermissionSettingsHelper.openPermissionSettings(activity, REQUEST_FIX);
        }
    }
}
