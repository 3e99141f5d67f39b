package com.umeng.umzid.pro;

import framework.ringtone.core.observer.adapter.UserCenterObserverAdapter;

/** UserCenterObserverAdapter under its short name, with the short-named events left empty. */
public class ck0 extends UserCenterObserverAdapter implements wj0 {

    @Override
    public void h0(int loginType, boolean success, String message, String code) {
    }

    @Override
    public void Z(int loginType) {
    }

    @Override
    public void A(int code) {
    }

    @Override
    public void B(String type) {
    }

    @Override
    public void W(String uid, boolean follow) {
    }
}
