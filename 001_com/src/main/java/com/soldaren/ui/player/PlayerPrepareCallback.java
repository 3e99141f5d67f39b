package com.soldaren.ui.player;

import core.lib.app.observer.ObserverManager;
import frame.lib.messaging.observer.UserCenterObserver;

/**
 * Observer task that calls onUserCenterChanged(1, true, "", "") on each UserCenterObserver.
 */
class PlayerPrepareCallback extends ObserverManager.ObserverTask<UserCenterObserver> {

    final CailingSetHelper helper;

    PlayerPrepareCallback(CailingSetHelper helper){
        super();
        this.helper = helper;
    }

    @Override
    public void notifyObserver() {
        observer.onUserCenterChanged(1,true,"","");
    }
}
