package com.soldaren.ui.mine;

import com.soldaren.core.observers.VipListener;

/** Shows MyRingtoneScene's user area again when the user's VIP state changes. */
class MyRingVipObserver implements VipListener {
    final MyRingtoneScene scene;

    MyRingVipObserver(MyRingtoneScene scene) {
        this.scene = scene;
    }

    @Override
    public void onVipStateChanged(int vipType) {
        scene.refreshUserLayout();
    }
}
