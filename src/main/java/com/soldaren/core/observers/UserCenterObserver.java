package com.soldaren.core.observers;

import com.soldaren.core.listener.UserCenterListener;

import com.umeng.umzid.pro.BaseObserver;

/** Another name of UserCenterListener; the work is UserCenterListener's. */
public interface UserCenterObserver extends UserCenterListener, BaseObserver {
}
