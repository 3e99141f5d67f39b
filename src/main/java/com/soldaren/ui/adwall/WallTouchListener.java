package com.soldaren.ui.adwall;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touched wall web page takes the focus, so its text fields get the keyboard.
 */
class WallTouchListener implements View.OnTouchListener {
    WallTouchListener(Fragment wall) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) && !v.hasFocus()) {
            v.requestFocus();
        }
        return false;
    }
}
