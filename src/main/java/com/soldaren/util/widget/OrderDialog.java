package com.soldaren.util.widget;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldaren.ui.utils.SimpleTipDialog;

/**
 * Tells a cailing VIP who asks for the high-quality ringtone membership that no second order is
 * needed: the cailing VIP already has its privileges. "确定" closes it; no order is placed.
 */
public class OrderDialog extends SimpleTipDialog {

    public OrderDialog(@NonNull Context context) {
        super(context);
        setMessage("您已经订购彩铃VIP，已享有高品质铃声下载等全部特权，无需重复订购");
        setConfirmListener(dialog -> dialog.dismiss());
    }
}
