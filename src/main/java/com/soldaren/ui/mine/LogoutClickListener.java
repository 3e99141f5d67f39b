package com.soldaren.ui.mine;

import android.view.View;

import com.soldaren.ui.settings.SettingActivity;

/** MyRingtoneScene's logout button: signs the user out, as the settings page does. */
class LogoutClickListener implements View.OnClickListener {
    final MyRingtoneScene scene;

    LogoutClickListener(MyRingtoneScene scene) {
        this.scene = scene;
    }

    @Override
    public void onClick(View v) {
        SettingActivity.logout(scene.activity);
    }
}
