/*
 * Runs as an ObserverManager task whose notifyObserver passes fixed login values (1, true and two
 * empty strings) to onLogin of the UserCenterObserver in the inherited observer field; the
 * constructor stores the helper.
 */
package com.soldaren.ui.player;

import core.lib.app.observer.ObserverManager;
import com.soldaren.core.observers.UserCenterObserver;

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
        observer.onLogin(1,true,"","");
    }
}
