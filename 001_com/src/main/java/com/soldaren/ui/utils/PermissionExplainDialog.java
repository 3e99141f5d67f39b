package com.soldaren.ui.utils;

import android.content.Context;

/** Another name of PermissionRationaleDialog; the work is PermissionRationaleDialog's. */
public class PermissionExplainDialog extends PermissionRationaleDialog {

    public PermissionExplainDialog(Context context, OnConfirmListener listener) {
        super(context, listener);
    }
}
