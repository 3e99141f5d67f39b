/*
 * Drives the storage permission flow and related reporting. requestStoragePermission calls
 * onGranted at once when storage is already granted; otherwise it shows a rationale dialog for an
 * Activity and then requests the permission. A denial goes to RationaleAction, which may open
 * system settings, and the result from settings comes back through handleSettingResult. Every
 * grant path calls sendStorageGrantedMessage to notify permission observers, except the shortcut
 * for an already granted permission.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.ui.utils.PermissionRationaleDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observer.ObserverType;
import app.ring.message.observer.PermissionObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class PermissionUtil {
    /**
     * Callbacks for one request; getMessage is the text of the rationale and denial dialogs, and
     * getSettingUrl is shown as a toast when it is non-empty.
     */
    public interface PermissionCallback2 {
        void onGranted();
        void onCanceled();
        String getMessage();
        String getSettingUrl();
    }

    /**
     * No-op callback for callers that only need the side effects of a request, such as the
     * observer notification.
     */
    public static class EmptyPermissionCallback implements PermissionCallback2 {
        @Override
        public void onGranted() {

        }

        @Override
        public void onCanceled() {

        }

        @Override
        public String getMessage() {
            return null;
        }

        @Override
        public String getSettingUrl() {
            return null;
        }
    }

    private static final String LOG_URL = "http://log.applogs.example/logs/log.php?";
    /**
     * Per-process memo of shouldShowPermissionTip, so the stored counter is raised at most once
     * per process.
     */
    private static Boolean tipShownCache = null;
    public static final int REQUEST_CODE_SETTING = 1001;

    private PermissionUtil() {
    }

    public static boolean shouldShowPermissionTip(Context context) {
        if (tipShownCache != null) {
            return tipShownCache;
        } else {
            // A server value of 0 means no limit: the tip is shown and nothing is counted.
            int permission_tip_count = ServerConfig.getInstance().getInt("permission_cfg_tip_count", 0);
            if (permission_tip_count == 0) {
                tipShownCache = true;
                return true;
            } else {
                int count = PrefsUtils.getInt(context,
                                                                "welcome_dialog_showed", 0);
                // Example with a limit of 3: stored counts 0, 1 and 2 show the tip and are raised
                // to 1, 2 and 3; from 3 on the tip is hidden.
                if (count < permission_tip_count) {
                    count += 1;
                    PrefsUtils.putInt(context,
                                                        "welcome_dialog_showed", count);
                    tipShownCache = true;
                    return true;
                } else {
                    tipShownCache = false;
                    return false;
                }
            }
        }
    }

    /**
     * Returns true only for REQUEST_CODE_SETTING when storage is now granted, after notifying
     * observers; any other request code, a null context or a permission that is still denied gives
     * false.
     */
    public static boolean handleSettingResult(Context context, int requestCode) {
        if (requestCode == REQUEST_CODE_SETTING) {
            if (context == null) {
                return false;
            }

            if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
                sendStorageGrantedMessage();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the runtime request itself; on a grant it notifies observers before the callback, and
     * on a denial it hands the context and callback to RationaleAction.
     */
    private static void requestPermission(Context context, @NonNull final PermissionCallback2 callback) {
        AndPermission.with(context)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Storage permission are allowed.
                        sendStorageGrantedMessage();
                        callback.onGranted();
                    }
                })
                .onDenied(new RationaleAction(context, callback))
                .start();
    }

    public static void requestStoragePermission(Context context, @NonNull final PermissionCallback2 callback) {
        requestPermissionWithRationale(context, callback, true);
    }

    /**
     * OpenSettingsClickListener passes false so that the rationale is not shown a second time; a
     * null context returns without calling the callback.
     */
    static void requestPermissionWithRationale(Context context, @NonNull final PermissionCallback2 callback, boolean showRationale) {
        if (context == null) {
            return;
        }

        if (AndPermission.hasPermissions(context, Permission.Group.STORAGE)) {
            callback.onGranted();
            return;
        }

        // The rationale dialog needs an Activity; other contexts go straight to the request.
        if (context instanceof Activity && showRationale) {
            PermissionRationaleDialog dialog = new PermissionRationaleDialog(context, new PermissionRationaleDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    requestPermission(context, callback);
                }
            });
            dialog.setPermissionInfo("存储", callback.getMessage()).show();
        } else {
            requestPermission(context, callback);
        }
    }


    /**
     * Sends, on a background task, a JSON record of the device id and of whether the storage and
     * phone-state permissions are granted, with 0 for granted and 1 for not granted, URL-encoded
     * into the data parameter.
     */
    public static void reportPermissionState(Context context) {
        String data = "{\"Did\":\"" + DeviceUtils.getImei() +
                "\",\"SDCard\":\"" + (AndPermission.hasPermissions(context, Permission.Group.STORAGE) ? 0 : 1) +
                "\",\"PhoneState\":\"" + (AndPermission.hasPermissions(context, "android.permission.READ_PHONE_STATE") ? 0
                : 1) + "\"}";

        try {
            final String encoded = URLEncoder.encode(data, "utf-8");
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String url = LOG_URL + "act=ring_permission" + "&data=" + encoded;
                    Logger.d("UserPermissionUtil", url);
                    HttpUtils.get(url);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void sendStorageGrantedMessage() {
        Logger.d("UserPermUtil", "sendStorageGrantedMessage : ");
        ObserverManager.getInstance().notifyObservers(ObserverType.OBSERVER_PERMISSION, new ObserverManager.Caller<PermissionObserver>() {
            @Override
            public void call() {
                observer.onStoragePermissionGranted();
            }
        });
    }

    public static boolean isSplashPermissionEnabled() {
        return ServerConfig.getInstance().getBoolean("permission_cfg_splash_enable");
    }

}
