package com.soldaren.ringtone.activity;

import android.view.View;

/** The ring kind picker's first tab: shows the online list page. */
class ListClickListener implements View.OnClickListener {
    private final MyRingtoneSettingActivity activity;

    ListClickListener(MyRingtoneSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(0);
    }
}
