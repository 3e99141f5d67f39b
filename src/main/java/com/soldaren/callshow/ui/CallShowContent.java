package com.soldaren.callshow.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * What fills the call show while a call rings. The settings name a subclass (with a
 * constructor taking a Context) as the target of each video.
 */
public abstract class CallShowContent extends FrameLayout {

    public CallShowContent(@NonNull Context context) {
        super(context);
    }

    /** Shows what is set for calls from {@code phone} on SIM {@code sim}; false when nothing is. */
    public abstract boolean show(String phone, int sim);
}
