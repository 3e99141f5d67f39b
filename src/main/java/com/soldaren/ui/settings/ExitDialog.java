package com.soldaren.ui.settings;

import android.content.Context;

/** The main screen's exit dialog: QuitAdDialog, which the main screen also releases on close. */
public class ExitDialog extends QuitAdDialog {

    public ExitDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Closes the dialog with its screen, so that its window is not leaked. */
    public void release() {
        if (isShowing()) {
            dismiss();
        }
    }
}
