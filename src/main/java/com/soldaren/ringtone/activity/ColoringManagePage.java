package com.soldaren.ringtone.activity;

import android.app.Activity;

import com.soldaren.ui.cailing.CailingListAdapter;

/** The older version's page of the user's colour rings: RingtoneListPage with the colour ring rows. */
public class ColoringManagePage extends RingtoneListPage {
    public ColoringManagePage(Activity activity) {
        super(activity, new CailingListAdapter(activity));
    }
}
