package com.soldaren.ui.mine;

import android.content.Intent;
import android.view.View;

import com.soldaren.ui.user.UserLoginActivity;

/** MyRingtoneScene's login button: opens the sign-in page. */
class LoginClickListener implements View.OnClickListener {
    final MyRingtoneScene scene;

    LoginClickListener(MyRingtoneScene scene) {
        this.scene = scene;
    }

    @Override
    public void onClick(View v) {
        scene.activity.startActivity(new Intent(scene.activity, UserLoginActivity.class));
    }
}
