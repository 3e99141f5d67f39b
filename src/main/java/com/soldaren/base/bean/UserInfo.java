package com.soldaren.base.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: account, login way, VIP and carrier state, and the profile counts.
 * loginType: 1 phone, 2 qq, 3 weibo, 4 renren, 5 weixin. loginStatus 1 = logged in.
 */
public class UserInfo {

    private String uid = "";
    private String unionId = "";
    private String userName = "";
    private String headPic = "";
    private String phoneNum = "";
    private String bindedPhoneNum = "";
    private int loginType;
    private int loginStatus;
    private int vipType;
    private int cailingType;
    private int ringMonth;
    private int videoVip;
    private int isSuperuser;
    private String ddid = "";
    private int fansNum;
    private int followNum;
    private String followings = "";
    /** The rids of the videos the user has favourited, comma separated. */
    private String videoFavorites = "";
    private int score;
    private int uploadEnable;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getBindedPhoneNum() {
        return bindedPhoneNum;
    }

    public void setBindedPhoneNum(String bindedPhoneNum) {
        this.bindedPhoneNum = bindedPhoneNum;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getCailingType() {
        return cailingType;
    }

    public void setCailingType(int cailingType) {
        this.cailingType = cailingType;
    }

    public void setRingMonth(int ringMonth) {
        this.ringMonth = ringMonth;
    }

    public void setVideoVip(int videoVip) {
        this.videoVip = videoVip;
    }

    public void setIsSuperuser(int isSuperuser) {
        this.isSuperuser = isSuperuser;
    }

    public String getDDid() {
        return ddid;
    }

    public void setDDid(String ddid) {
        this.ddid = ddid;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getFollowNum() {
        return followNum;
    }

    public void setFollowNum(int followNum) {
        this.followNum = followNum;
    }

    public String getFollowings() {
        return followings;
    }

    public void setFollowings(String followings) {
        this.followings = followings;
    }

    public boolean isVideoFavorited(String rid) {
        return rid != null && videoFavoriteList().contains(rid);
    }

    /** Records that the user favourited the video rid (the server has it already). */
    public void addVideoFavorite(String rid) {
        List<String> ids = videoFavoriteList();
        if (rid != null && !rid.isEmpty() && !ids.contains(rid)) {
            ids.add(rid);
            videoFavorites = TextUtils.join(",", ids);
        }
    }

    /** Records that the user no longer favourites the video rid. */
    public void delVideoFavorite(String rid) {
        List<String> ids = videoFavoriteList();
        if (ids.remove(rid)) {
            videoFavorites = TextUtils.join(",", ids);
        }
    }

    private List<String> videoFavoriteList() {
        List<String> ids = new ArrayList<>();
        if (videoFavorites != null) {
            for (String id : videoFavorites.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUploadEnable(int uploadEnable) {
        this.uploadEnable = uploadEnable;
    }

    public String getHeadPicUrl() {
        return headPic;
    }

    public boolean isLogin() {
        return loginStatus == 1;
    }

    public boolean isVip() {
        return vipType > 0;
    }

    public boolean isSuperUser() {
        return isSuperuser == 1;
    }

    /** The login way as the server names it (the "3rd" parameter). */
    public String getLoginTypeStr() {
        switch (loginType) {
            case 1:
                return "phone";
            case 2:
                return "qq";
            case 3:
                return "weibo";
            case 4:
                return "renren";
            case 5:
                return "weixin";
            default:
                return "";
        }
    }
}
