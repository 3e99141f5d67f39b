package com.soldaren.core.data;

import com.soldaren.base.bean.UserData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.listener.UserCenterListener;
import com.soldaren.core.observer.ObserverCenter;
import com.soldaren.core.observer.ObserverType;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.AsyncExecutor;
import com.soldaren.util.RingHttpRequest;
import com.soldaren.util.StringUtils;
import com.soldaren.util.UserDataParser;
import com.umeng.umzid.pro.LoginInfoObserver;

/**
 * The account module: preload() fetches the signed-in user's profile from the server
 * (getuserinfo), stores it in the user info, and tells the OBSERVER_LOGIN_GET_INFO and
 * OBSERVER_USER_CENTER observers.
 */
public class AccountModule {

    private static final AccountModule INSTANCE = new AccountModule();

    private volatile boolean loading;

    public static AccountModule getInstance() {
        return INSTANCE;
    }

    public void preload() {
        final DataManager users = DataManager.getInstance();
        if (!users.isLogin() || loading) {
            return;
        }
        loading = true;
        final String uid = users.getUid();
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String json = RingHttpRequest.requestWithUser(RingHttpRequest.GET_USER_INFO, "&tuid=" + uid);
                final UserData data = StringUtils.isEmpty(json) ? null : UserDataParser.parseUserData(json);
                RingDDApp.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (data != null && uid.equals(users.getUid())) {
                            apply(data);
                        }
                    }
                });
            }
        });
    }

    private void apply(UserData data) {
        DataManager users = DataManager.getInstance();
        UserInfo info = users.getUserInfo();
        if (!StringUtils.isEmpty(data.userName)) {
            info.setUserName(data.userName);
        }
        if (!StringUtils.isEmpty(data.headUrl)) {
            info.setHeadPic(data.headUrl);
        }
        if (!StringUtils.isEmpty(data.phone)) {
            info.setBindedPhoneNum(data.phone);
        }
        if (data.followings != null) {
            info.setFollowings(data.followings);
        }
        if (!StringUtils.isEmpty(data.ddid)) {
            info.setDDid(data.ddid);
        }
        info.setFollowNum(data.followingNum);
        info.setFansNum(data.followerNum);
        info.setIsSuperuser(data.isSuperUser);
        info.setUploadEnable(data.uploadEnable);
        users.saveUserInfo(info);

        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_LOGIN_GET_INFO,
                new ObserverCenter.ObserverCallback<LoginInfoObserver>() {
                    @Override
                    public void call() {
                        observer.onUserInfoLoaded();
                    }
                });
        ObserverCenter.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
                new ObserverCenter.ObserverCallback<UserCenterListener>() {
                    @Override
                    public void call() {
                        observer.onUserInfoChanged(0);
                    }
                });
    }
}
