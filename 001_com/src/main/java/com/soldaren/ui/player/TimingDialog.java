package com.soldaren.ui.player;

import android.content.Context;
import android.support.annotation.NonNull;

/** Another name of SleepTimerDialog; the work is SleepTimerDialog's. */
class TimingDialog extends SleepTimerDialog {

    TimingDialog(@NonNull Context context) {
        super(context);
    }
}
