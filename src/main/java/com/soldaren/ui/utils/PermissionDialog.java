package com.soldaren.ui.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.util.widget.AlertDialogs;

/**
 * Explains, before the system asks, which permissions setting a call show needs. Confirming
 * lets the caller start the system request; cancelling (the button or back) tells it the user
 * declined.
 */
public class PermissionDialog {
    private static final String MESSAGE = "设置来电秀需要以下权限：\n"
            + "电话（拨打、接听来电和通话记录）\n"
            + "麦克风\n"
            + "存储\n"
            + "通讯录\n"
            + "请在接下来的系统提示中允许。";

    /**
     * The user's answer.
     */
    public interface PermissionDialogListener {
        void onCancel();

        void onConfirm();
    }

    private final Context context;
    private final PermissionDialogListener listener;

    public PermissionDialog(Context context, PermissionDialogListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        AlertDialogs dialog = new AlertDialogs.AlertDialogBuilder(context)
                .setTitle("权限申请")
                .setMessage(MESSAGE)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.show();
    }
}
