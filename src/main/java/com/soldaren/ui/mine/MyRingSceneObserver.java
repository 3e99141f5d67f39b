package com.soldaren.ui.mine;

import com.soldaren.core.observers.SceneObserver;

/** MyRingtoneScene's scene observer. */
class MyRingSceneObserver implements SceneObserver {
    final MyRingtoneScene scene;

    MyRingSceneObserver(MyRingtoneScene scene) {
        this.scene = scene;
    }
}
