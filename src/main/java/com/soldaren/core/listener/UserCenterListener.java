package com.soldaren.core.listener;

import com.umeng.umzid.pro.BaseObserver;

/**
 * Observer of OBSERVER_USER_CENTER: a sign-in ended (loginType 1 phone, 2 qq, 3 weibo, 4 renren,
 * 5 weixin; success, then an error message and an error code), the user signed out, the stored
 * user info changed, a new message of a type arrived ("message", "private_letter", "fans",
 * "follow"), or the user followed or unfollowed someone.
 */
public interface UserCenterListener extends BaseObserver {

    default void onLogin(int loginType, boolean success, String message, String code) {
    }

    default void onLogout(int loginType) {
    }

    default void onUserInfoChanged(int code) {
    }

    default void onNewMessage(String type) {
    }

    default void onFollowingsChange(String uid, boolean follow) {
    }

    /** Another name of onLogin. */
    default void onLoginStatusChange(int loginType, boolean success, String message, String code) {
        onLogin(loginType, success, message, code);
    }

    /** Another name of onNewMessage. */
    default void onUserInfoChange(String type) {
        onNewMessage(type);
    }
}
