package com.soldaren.core.permissioncompat;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks before leaving the fix page while permissions are still off.
 */
class ConfirmDialog extends AlertDialog {

    interface ConfirmListener {
        void onConfirm();
    }

    ConfirmDialog(Context context, int pendingCount, ConfirmListener listener) {
        super(context);
        setMessage("还有" + pendingCount + "项权限未开启，来电秀可能无法显示，确定退出吗？");
        setButton(BUTTON_POSITIVE, "退出", (dialog, which) -> listener.onConfirm());
        setButton(BUTTON_NEGATIVE, "继续开启", (dialog, which) -> dismiss());
    }
}
