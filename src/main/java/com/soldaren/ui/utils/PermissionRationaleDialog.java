package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.util.widget.AlertDialogs;

/**
 * Tells the user, before the system asks, which permission a job needs and why. Only the confirm
 * button goes on to the request; cancel or back ends the flow.
 */
public class PermissionRationaleDialog {

    /**
     * The user agreed to be asked.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private final Context context;
    private final OnConfirmListener listener;
    private String permissionName = "";
    private String reason = "";

    public PermissionRationaleDialog(Context context, OnConfirmListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The permission's name as the user knows it (存储, 相机 …) and why the job needs it.
     */
    public PermissionRationaleDialog setPermissionInfo(String permissionName, String reason) {
        this.permissionName = permissionName == null ? "" : permissionName;
        this.reason = reason == null ? "" : reason;
        return this;
    }

    public void show() {
        String message = reason.length() > 0 ? reason : "此功能需要使用" + permissionName + "权限，请您授予该权限";
        AlertDialogs dialog = new AlertDialogs.AlertDialogBuilder(context)
                .setTitle("申请" + permissionName + "权限")
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
