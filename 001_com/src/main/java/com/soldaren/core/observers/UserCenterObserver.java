package com.soldaren.core.observers;

import com.soldaren.core.listener.UserCenterListener;

import app.core.base.message.ObserverListener;

/** Another name of UserCenterListener; the work is UserCenterListener's. */
public interface UserCenterObserver extends UserCenterListener, ObserverListener {
}
