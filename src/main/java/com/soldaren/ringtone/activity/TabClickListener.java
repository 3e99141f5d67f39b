package com.soldaren.ringtone.activity;

import android.view.View;

/** One of the older home page's list tabs: shows its page. */
class TabClickListener implements View.OnClickListener {
    private final HomepageScene scene;
    private final int index;

    TabClickListener(HomepageScene scene, int index) {
        this.scene = scene;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        scene.pager.setCurrentItem(index);
    }
}
