package com.soldaren.ui.mine;

import android.app.Activity;

import com.soldaren.data.list.DataList;
import com.soldaren.ringtone.R;

/**
 * Lifecycle helper of the list pages (user main page, sheet detail, rank list, sheet square …):
 * when the page's layout has the bottom play bar (play_controller_contain), it is driven by
 * PlayControllerView, which follows the player from the page's create to its destroy. The
 * activity forwards its create, pause, resume, destroy and focus changes.
 */
public class MainPageLifecycle {

    private final Activity activity;
    private PlayControllerView playController;

    public MainPageLifecycle(Activity activity) {
        this.activity = activity;
    }

    /** Binds the play bar of the page, if it has one, and starts following the player. */
    public void onCreate() {
        if (activity.findViewById(R.id.play_controller_contain) == null) {
            return;
        }
        playController = new PlayControllerView(activity);
        playController.registerObserver();
    }

    /** The list the page shows. */
    public void setList(DataList list) {
        if (playController != null) {
            playController.setCallback(list);
        }
    }

    public void onResume() {
        if (playController != null) {
            playController.enableAutoUpdate();
        }
    }

    public void onPause() {
        if (playController != null) {
            playController.disableAutoUpdate();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (playController != null) {
            playController.onWindowFocusChanged(hasFocus);
        }
    }

    public void onDestroy() {
        if (playController != null) {
            playController.release();
            playController = null;
        }
    }
}
