package com.soldaren.core.observers;

import com.umeng.umzid.pro.BaseObserver;

/** Observer of OBSERVER_SCENE: a scene of the scene-based main screen (MyRingtoneScene). */
public interface SceneObserver extends BaseObserver {
}
