/*
 * Declares the user session module: read access to the current user's profile, counts, VIP,
 * verification and phone binding state, setters for the user info, phone, nickname and avatar, and
 * logout.
 */
package app.user;

import app.core.base.module.BaseModule;

import com.soldaren.base.bean.UserInfo;

public interface UserSession extends BaseModule {

    UserInfo getUserInfo();

    boolean isLoggedIn();

    boolean isNewUser();

    boolean isVip();

    boolean isVerified();

    boolean isMale();

    int getFollowCount();

    int getFanCount();

    int getRingCount();

    int getCoins();

    String getAvatarUrl();

    boolean isBindPhone();

    String getPhone();

    String getNickname();

    void setUserInfo(UserInfo userInfo);

    void setPhone(String phoneNumber);

    void setNickname(String nickname);

    void setAvatarUrl(String avatarUrl);

    void logout();

}
