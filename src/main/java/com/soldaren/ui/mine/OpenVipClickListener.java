package com.soldaren.ui.mine;

import android.content.Intent;
import android.view.View;

import com.soldaren.ui.user.UserCenterActivity;

/** MyRingtoneScene's open-VIP button: opens the user centre, as the Mine tab's VIP row does. */
class OpenVipClickListener implements View.OnClickListener {
    final MyRingtoneScene scene;

    OpenVipClickListener(MyRingtoneScene scene) {
        this.scene = scene;
    }

    @Override
    public void onClick(View v) {
        scene.activity.startActivity(new Intent(scene.activity, UserCenterActivity.class));
    }
}
