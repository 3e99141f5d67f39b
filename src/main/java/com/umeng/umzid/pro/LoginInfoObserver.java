package com.umeng.umzid.pro;

/**
 * Observer of OBSERVER_LOGIN_GET_INFO: the signed-in user's info was fetched from the server and
 * stored.
 */
public interface LoginInfoObserver extends BaseObserver {

    void onUserInfoLoaded();
}
