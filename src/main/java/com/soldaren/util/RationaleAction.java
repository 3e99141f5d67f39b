/*
 * Runs when the storage request is denied. With an Activity context it shows a dialog with the
 * callback's message. Cancel shows the setting URL as a toast if it is non-empty, then calls
 * onCanceled; confirm goes to OpenSettingsClickListener. Without an Activity it only shows the
 * setting URL as a toast when it is non-empty, and the callback gets no result.
 */
package com.soldaren.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.soldaren.util.widget.CustomDialog;
import com.soldaren.util.widget.ToastUtils;
import com.yanzhenjie.permission.Action;

import java.util.List;

final class RationaleAction implements Action<List<String>> {
    final Context context;
    final PermissionUtil.PermissionCallback2 callback;

    RationaleAction(Context context, PermissionUtil.PermissionCallback2 callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onAction(List<String> list) {
        if (context instanceof Activity) {
            Dialog dialog = new CustomDialog.AlertDialogBuilder(context)
                    .setTitle("提示")
                    .setMessage(callback.getMessage())
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!(StringUtils.isEmpty(callback.getSettingUrl()))) {
                                ToastUtils.show(callback.getSettingUrl());
                            }
                            callback.onCanceled();
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("开启", new OpenSettingsClickListener(this, list))
                    .create();
            // Neither the back key nor a touch outside closes the dialog, so it ends only through
            // one of its two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (!(StringUtils.isEmpty(callback.getSettingUrl()))) {
            ToastUtils.show(callback.getSettingUrl());
        }
    }

}
