package com.soldaren.ui.player;

/** Another name of RepeatingTimer; the work is RepeatingTimer's. */
public class ProgressTimer extends RepeatingTimer {

    public ProgressTimer(Runnable cb) {
        super(cb);
    }
}
