package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.app.Session;

import com.garretra.kshare.requestobjs.GiftInfo;
import com.garretra.kshare.requestobjs.LiveRoom;
import com.garretra.kshare.requestobjs.UserAccount;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user of the singing rooms as the room data gives it: id, level badge, and the verification
 * text and badge of a verified user.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The sizes of a user's face picture, each with the key the room data gives its url under. */
    public enum FACE_SIZE {
        SIM("face_s"), MID("face_m"), ORG("face");

        private final String key;

        FACE_SIZE(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public String mUid = "";
    /** The url of the level badge. */
    public String mLevelImage;
    /** Why the user is verified; empty for a user who is not. */
    public String auth_info;
    /** The url of the verification badge. */
    public String authIcon;

    public String mNickname = "";
    /** Face urls: the original picture and, when the server gives them, smaller ones. */
    public String mFace = "";
    public String mFaceSim = "";
    public String mFaceMid = "";
    public int mLevel = 0;
    /** The name of the level ("皇冠" …); empty below the first level. */
    public String mLevelName = "";
    /** "vip" for a VIP; empty when the server did not say, so the room's VIP list decides. */
    public String mVip = "";
    /** What the user earned by the last song (shown when he leaves the mic); may be empty. */
    public String mExperienceMsg = "";
    /** Whether the user's stream mixes the accompaniment in (one stream instead of two). */
    public boolean isMixStreams = false;
    /** The accompaniment the user sings, while on the mic. */
    public Banzou mBanzou = null;
    /** The gift shown beside the user's entrance notice (a vehicle), if any. */
    public GiftInfo gift = null;
    /** The room this user is in, for the current user (see getCurrentUser). */
    public LiveRoom mRoom = null;

    /** The app's current account as a user of the given room. */
    public static User getCurrentUser(LiveRoom room) {
        UserAccount account = Session.getCurrentAccount();
        User user = new User();
        user.mRoom = room;
        if (account != null) {
            user.mUid = account.uid;
            user.mNickname = account.nickname;
            user.mFace = account.face;
            user.mLevel = account.level;
        }
        return user;
    }

    /** A user without an id, or with an id of 0 or less, is an anonymous listener. */
    public boolean isAnonymous() {
        if (TextUtils.isEmpty(mUid)) {
            return true;
        }
        try {
            return Long.parseLong(mUid) <= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The name to show: the nickname, or the id when there is none. */
    public String getFullName() {
        if (!TextUtils.isEmpty(mNickname)) {
            return mNickname;
        }
        return mUid == null ? "" : mUid;
    }

    /** The face url of the given size; the original picture when that size was not given. */
    public String getFace(FACE_SIZE size) {
        String url = null;
        if (size == FACE_SIZE.SIM) {
            url = mFaceSim;
        } else if (size == FACE_SIZE.MID) {
            url = mFaceMid;
        }
        return TextUtils.isEmpty(url) ? mFace : url;
    }

    /** Fills the user from its JSON object; a null object changes nothing. */
    public void parseUser(JSONObject json) {
        if (json == null) {
            return;
        }
        mUid = json.optString("uid", mUid);
        mLevelImage = json.optString("levelimage", mLevelImage);
        auth_info = json.optString("auth_info", auth_info);
        authIcon = json.optString("authicon", authIcon);
        mNickname = json.optString("nickname", mNickname);
        mFace = json.optString(FACE_SIZE.ORG.getKey(), mFace);
        mFaceSim = json.optString(FACE_SIZE.SIM.getKey(), mFaceSim);
        mFaceMid = json.optString(FACE_SIZE.MID.getKey(), mFaceMid);
        mLevel = json.optInt("level", mLevel);
        mLevelName = json.optString("levelname", mLevelName);
        mVip = json.optString("vip", mVip);
        mExperienceMsg = json.optString("expmsg", mExperienceMsg);
        isMixStreams = json.optInt("mix", isMixStreams ? 1 : 0) == 1;
        JSONObject banzou = json.optJSONObject("banzou");
        if (banzou != null) {
            mBanzou = new Banzou();
            mBanzou.parseBanzou(banzou);
        }
        JSONObject giftJson = json.optJSONObject("gift");
        if (giftJson != null) {
            gift = GiftInfo.parse(giftJson);
        }
    }
}
