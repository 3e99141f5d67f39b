package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.util.widget.AlertDialogs;

/**
 * Tells the user why a permission is needed before the system asks for it. Only "继续" goes on
 * to the request; "取消" or back drops it.
 */
public class PermissionTipDialog {

    /**
     * Runs the permission request once the user agrees.
     */
    public interface Callback {
        void onConfirm();
    }

    private final Context context;
    private final Callback callback;
    private String permissionName = "";
    private String reason = "";

    public PermissionTipDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * @param permissionName the permission as the user knows it, e.g. "相机"
     * @param reason         why the app needs it now
     */
    public PermissionTipDialog setTip(String permissionName, String reason) {
        this.permissionName = permissionName == null ? "" : permissionName;
        this.reason = reason == null ? "" : reason;
        return this;
    }

    public void show() {
        new AlertDialogs.AlertDialogBuilder(context)
                .setTitle("需要" + permissionName + "权限")
                .setMessage(reason)
                .setNegativeButton("取消", null)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .create()
                .show();
    }
}
