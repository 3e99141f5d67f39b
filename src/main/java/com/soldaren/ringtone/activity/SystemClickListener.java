package com.soldaren.ringtone.activity;

import android.view.View;

/** The ring kind picker's second tab: shows the phone's own sounds (or the colour rings). */
class SystemClickListener implements View.OnClickListener {
    private final MyRingtoneSettingActivity activity;

    SystemClickListener(MyRingtoneSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pager.setCurrentItem(1);
    }
}
