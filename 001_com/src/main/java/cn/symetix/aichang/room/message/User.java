package cn.symetix.aichang.room.message;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user of the singing rooms as the room data gives it: id, level badge, and the verification
 * text and badge of a verified user.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mUid;
    /** The url of the level badge. */
    public String mLevelImage;
    /** Why the user is verified; empty for a user who is not. */
    public String auth_info;
    /** The url of the verification badge. */
    public String authIcon;

    /** Fills the user from its JSON object; a null object changes nothing. */
    public void parseUser(JSONObject json) {
        if (json == null) {
            return;
        }
        mUid = json.optString("uid", mUid);
        mLevelImage = json.optString("levelimage", mLevelImage);
        auth_info = json.optString("auth_info", auth_info);
        authIcon = json.optString("authicon", authIcon);
    }
}
