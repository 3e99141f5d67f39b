package com.umeng.umzid.pro;

import android.app.AlertDialog;
import android.content.Context;

import com.soldaren.core.permissioncompat.PermissionUtil;

/**
 * Asked after the user comes back from a phone maker's permission page, whose switch the phone
 * reports late: the list is read again when the dialog closes.
 */
public class PermissionConfirmDialog extends AlertDialog {

    public PermissionConfirmDialog(Context context, int type) {
        super(context);
        setMessage("请确认已在刚才的页面开启【" + PermissionUtil.getPermissionName(type) + "】");
        setButton(BUTTON_POSITIVE, "好的", (dialog, which) -> cancel());
    }
}
