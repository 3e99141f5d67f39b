package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import com.soldaren.core.data.DataManager;
import com.soldaren.base.bean.UserInfo;

import java.io.Serializable;

/**
 * The account of the singing-rooms module: the app's signed-in user (DataManager's user info);
 * anonymous when nobody is signed in.
 */
public class UserAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    public String uid = "";
    public String face = "";
    public String signature = "";
    public String userName = "";
    public String nickname = "";
    public String accountName = "";
    public int level = 0;
    /** "vip" for a VIP; empty when the room's own VIP list decides. */
    public String vip = "";
    /** The user's certification text and its badge picture; empty when not certified. */
    public String authInfo = "";
    public String authIcon = "";

    /** The app's current user. */
    public UserAccount() {
        refresh();
    }

    /** An account of the given user id only (an empty id is anonymous). */
    public UserAccount(String uid) {
        this.uid = uid == null ? "" : uid;
    }

    public boolean isAnonymous() {
        return TextUtils.isEmpty(uid);
    }

    /** True when a user is signed in (the account is not anonymous). */
    public boolean isLogin() {
        return !isAnonymous();
    }

    /** Takes the signed-in user's data again; anonymous when nobody is signed in. */
    public void refresh() {
        UserInfo info = DataManager.getInstance().getUserInfo();
        if (info == null || !info.isLogin()) {
            uid = "";
            vip = "";
            userName = "";
            nickname = "";
            accountName = "";
            face = "";
            return;
        }
        uid = info.getUid();
        userName = info.getUserName();
        nickname = info.getUserName();
        accountName = info.getUid();
        face = info.getHeadPicUrl();
        vip = info.isVip() ? "vip" : "";
    }
}
