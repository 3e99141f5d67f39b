package com.soldaren.util;

import android.content.Context;

/**
 * The storage-permission flow in the callback form most screens use; the flow itself is
 * PermissionUtil's (rationale, system request, settings page, OBSERVER_PERMISSION notice).
 */
public class PermissionHelper {

    /**
     * What a screen does with the answer. It is PermissionUtil's callback under the screens' names:
     * the rationale is shown before asking, the denied message when the user refuses.
     */
    public interface PermissionCallback extends PermissionUtil.PermissionCallback2 {
        void onDenied();

        String getRationale();

        String getDeniedMessage();

        @Override
        default void onCanceled() {
            onDenied();
        }

        @Override
        default String getMessage() {
            return getRationale();
        }

        @Override
        default String getSettingUrl() {
            return getDeniedMessage();
        }
    }

    /** Asks for the storage permission when it is missing; onGranted at once when it is there. */
    public static void requestStorage(Context context, PermissionCallback callback) {
        PermissionUtil.requestStoragePermission(context, callback);
    }

    /** For onActivityResult: true when the settings page came back with storage now granted. */
    public static boolean isStorageGrantedOnResult(Context context, int requestCode) {
        return PermissionUtil.handleSettingResult(context, requestCode);
    }

    /** Tells the permission observers that storage is granted. */
    public static void onStorageGranted() {
        PermissionUtil.sendStorageGrantedMessage();
    }
}
