package com.soldaren.ui.video.callshow;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts making an item the call show from a screen, and follows the screens it opens through the
 * host's onActivityResult.
 */
public interface CallShowLauncher<T> {

    void show(Activity activity, T item);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** The host is closing. */
    void release();
}
