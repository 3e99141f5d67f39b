/*
 * Describes a message session between two users, uid1 and uid2, and finds which side is the
 * signed-in user by comparing each side's uid, ignoring case, with the uid in DataManager's user
 * info.
 */
package com.soldaren.base.bean;

import com.soldaren.core.data.DataManager;

public class SessionData {
    public String lastmsg;
    public String modifytime;
    public int count;
    public Info uid1;
    public Info uid2;

    public SessionData() {
    }

    public boolean hasNewLetters() {
        UserInfo ui = DataManager.getInstance().getUserInfo();
        boolean flag = false;
        if (uid1 != null && ui.getUid().equalsIgnoreCase(uid1.uid)) {
            flag = uid1.hasletters == 1;
        } else if (uid2 != null && ui.getUid().equalsIgnoreCase(uid2.uid)) {
            flag = uid2.hasletters == 1;
        }
        return flag;

    }

    // 取得另一个人的Session信息  
    public Info getInfo() {
        UserInfo ui = DataManager.getInstance().getUserInfo();
        // uid1 is checked first, so if both sides hold the current uid, uid2 is returned; the same
        // order decides which hasletters value hasNewLetters reads.
        if (uid1 != null && ui.getUid().equalsIgnoreCase(uid1.uid)) {
            return uid2;
        } else if (uid2 != null && ui.getUid().equalsIgnoreCase(uid2.uid)) {
            return uid1;
        }
        return null;
    }

    public class Info {
        public String uid;
        public String name;
        public String headurl;
        public int hasletters;
    }
}
