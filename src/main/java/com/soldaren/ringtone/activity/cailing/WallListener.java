package com.soldaren.ringtone.activity.cailing;

import com.soldaren.ringtone.activity.DomobWall;

/** When the point wall reports points earned, the page asks the server for the points again. */
class WallListener implements DomobWall.OnPointsListener {
    private final FreeCailingActivity activity;

    WallListener(FreeCailingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPointsEarned() {
        new Thread(new UserPointsTask(activity)).start();
    }
}
