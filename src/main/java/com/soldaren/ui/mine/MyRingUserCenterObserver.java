package com.soldaren.ui.mine;

import com.soldaren.core.observers.UserCenterObserver;

/** Shows MyRingtoneScene's user area again when the user signs in or out or the user info changes. */
class MyRingUserCenterObserver implements UserCenterObserver {
    final MyRingtoneScene scene;

    MyRingUserCenterObserver(MyRingtoneScene scene) {
        this.scene = scene;
    }

    @Override
    public void onLogin(int loginType, boolean success, String message, String code) {
        scene.refreshUserLayout();
    }

    @Override
    public void onLogout(int loginType) {
        scene.refreshUserLayout();
    }

    @Override
    public void onUserInfoChanged(int code) {
        scene.refreshUserLayout();
    }
}
