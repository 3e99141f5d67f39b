package com.umeng.umzid.pro;

import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;

/**
 * UserCenterListener under its short names: h0 onLogin, Z onLogout, A onUserInfoChanged,
 * B onNewMessage, W onFollowingsChange.
 */
public interface wj0 extends UserCenterListener, BaseObserver {

    @ObserverCenter.SameAs("onLogin")
    void h0(int loginType, boolean success, String message, String code);

    @ObserverCenter.SameAs("onLogout")
    void Z(int loginType);

    @ObserverCenter.SameAs("onUserInfoChanged")
    void A(int code);

    @ObserverCenter.SameAs("onNewMessage")
    void B(String type);

    @ObserverCenter.SameAs("onFollowingsChange")
    void W(String uid, boolean follow);

    @Override
    default void onLogin(int loginType, boolean success, String message, String code) {
        h0(loginType, success, message, code);
    }

    @Override
    default void onLogout(int loginType) {
        Z(loginType);
    }

    @Override
    default void onUserInfoChanged(int code) {
        A(code);
    }

    @Override
    default void onNewMessage(String type) {
        B(type);
    }

    @Override
    default void onFollowingsChange(String uid, boolean follow) {
        W(uid, follow);
    }
}
