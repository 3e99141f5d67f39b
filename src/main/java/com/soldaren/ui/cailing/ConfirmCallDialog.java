package com.soldaren.ui.cailing;

import android.content.Context;

import com.soldaren.ui.utils.ConfirmDialog;

/** Asks the user to confirm the carrier's order of a video ring once more; "确定" runs the order. */
class ConfirmCallDialog extends ConfirmDialog {

    ConfirmCallDialog(Context context, Runnable order) {
        super(context);
        setMessage("运营商需要您再次确认本次视频彩铃订购，是否确认？");
        setConfirmListener(dialog -> {
            dialog.dismiss();
            order.run();
        });
    }
}
