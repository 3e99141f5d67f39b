/*
 * Handles the confirm button of the denial dialog built by RationaleAction. If any denied
 * permission is marked as never to be asked again, it opens the permission settings with
 * REQUEST_CODE_SETTING, which handleSettingResult checks later; otherwise it asks again without
 * the rationale dialog. In both cases the dialog is then cancelled.
 */
package com.soldaren.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.soldaren.ui.video.permission.PermissionSettingsHelper;

import java.util.List;

class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    final RationaleAction rationaleAction;
    final List permissions;

    OpenSettingsClickListener(RationaleAction rationaleAction, List permissions) {
        this.rationaleAction = rationaleAction;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(rationaleAction.context, permissions)) {
            PermissionSettingsHelper.openPermissionSettings(((Activity)rationaleAction.context), PermissionUtil.REQUEST_CODE_SETTING);
        } else {
            PermissionUtil.requestPermissionWithRationale(rationaleAction.context, rationaleAction.callback, false);
        }
        dialog.cancel();
    }
}
