package com.soldaren.ringtone.activity;

import android.app.Activity;

import com.soldaren.ui.mine.changering.SystemRingListAdapter;

/** The older version's page of the phone's own sounds: RingtoneListPage with the system sound rows. */
public class RingtoneSettingPage extends RingtoneListPage {
    public RingtoneSettingPage(Activity activity) {
        super(activity, new SystemRingListAdapter(activity));
    }
}
