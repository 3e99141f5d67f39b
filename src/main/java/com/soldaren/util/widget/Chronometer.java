package com.soldaren.util.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring maker's time display (mm:ss, or total/elapsed while a selection plays): the older
 * com.soldaren.ringtone.util.widget.Chronometer under the name the newer screens use.
 */
public class Chronometer extends com.soldaren.ringtone.util.widget.Chronometer {

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows a length in whole seconds; another name of setElapsed. */
    public void setDuration(long seconds) {
        setElapsed(seconds);
    }
}
