package com.soldaren.ui.adwall;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key of the app wall's page goes back in its web page first.
 */
class WallKeyListener implements View.OnKeyListener {
    private final AppWallFragment fragment;

    WallKeyListener(AppWallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return fragment.handleBackKey(keyCode, event);
        }
        return false;
    }
}
