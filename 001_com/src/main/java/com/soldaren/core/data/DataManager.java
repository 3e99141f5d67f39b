package com.soldaren.core.data;

import android.content.Context;

import com.google.gson.Gson;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;

/**
 * The app's data modules. Holds the signed-in user, kept in the preferences: the whole record,
 * and the single keys that requests and the splash read (user_uid, user_unionid, user_name,
 * user_headpic, user_loginStatus, user_vip_type).
 */
public class DataManager {

    private static final String PREF_USER_INFO = "user_info_data";
    private static final DataManager INSTANCE = new DataManager();

    private UserInfo userInfo;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            String saved = PrefsUtils.getString(RingDDApp.getContext(), PREF_USER_INFO, "");
            userInfo = StringUtils.isEmpty(saved) ? new UserInfo() : new Gson().fromJson(saved, UserInfo.class);
        }
        return userInfo;
    }

    public synchronized void saveUserInfo(UserInfo info) {
        userInfo = info;
        Context context = RingDDApp.getContext();
        PrefsUtils.putString(context, PREF_USER_INFO, new Gson().toJson(info));
        PrefsUtils.putString(context, "user_uid", info.getUid());
        PrefsUtils.putString(context, "user_unionid", info.getUnionId());
        PrefsUtils.putString(context, "user_name", info.getUserName());
        PrefsUtils.putString(context, "user_headpic", info.getHeadPic());
        PrefsUtils.putInt(context, "user_loginStatus", info.isLogin() ? 1 : 0);
        PrefsUtils.putInt(context, "user_vip_type", info.getVipType());
    }
}
