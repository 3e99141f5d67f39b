package com.soldaren.ui.utils;

import android.app.Dialog;
import android.content.Context;

/** Another name of ConfirmDialog, built in two steps; the work is ConfirmDialog's. */
public class ConfirmDialogBuilder {
    private final ConfirmDialog dialog;

    public ConfirmDialogBuilder(Context context) {
        dialog = new ConfirmDialog(context);
    }

    public ConfirmDialogBuilder setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    /** The dialog, whose "确定" hands it to listener. */
    public Dialog create(ConfirmDialog.ConfirmListener listener) {
        return dialog.setConfirmListener(listener);
    }
}
