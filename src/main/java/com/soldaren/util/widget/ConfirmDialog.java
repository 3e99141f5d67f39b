package com.soldaren.util.widget;

import android.content.Context;

/**
 * Another name of com.soldaren.ui.utils.ConfirmDialog; the work is that class's. This name is
 * the older form, used by the cailing VIP page: the listener comes with the constructor, takes
 * no arguments, and the question is fixed: opening cailing VIP first cancels the high-quality
 * ringtone membership. "确定" closes the dialog and then calls the listener.
 */
public class ConfirmDialog extends com.soldaren.ui.utils.ConfirmDialog {
    public ConfirmDialog(Context context, final ConfirmListener listener) {
        super(context);
        setMessage("开通彩铃VIP需要先退订高品质铃声会员，确定退订吗？");
        setConfirmListener(dialog -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }

    /** Called by "确定" after the dialog is closed. */
    public interface ConfirmListener {
        void onConfirm();
    }
}
