package cn.symetix.aichang.room.message;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A notice about a family (club) of the room (Message_Family): someone applied, was taken in or
 * turned away, joined, left or was put out, or the family was dissolved. mMsg, when the server
 * gives it, is the text to show as it is.
 */
public class ClubMessage extends LiveMessage {

    /** What happened, with its wire value (wire "action"). */
    public enum ClubType {
        UNKNOWN(""), APPLY("apply"), APPLY_AGREE("agree"), APPLY_DISAGREE("disagree"), JOIN("join"),
        LEAVE_By_Admin("remove"), LEAVE_By_User("leave"), DISSOLVE("dissolve");

        private final String value;

        ClubType(String value) {
            this.value = value;
        }

        static ClubType fromValue(String value) {
            for (ClubType type : values()) {
                if (type != UNKNOWN && type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /** A family: its id and name. */
    public static class Club implements Serializable {
        private static final long serialVersionUID = 1L;

        public String id = "";
        public String name = "";

        void parse(JSONObject json) {
            id = json.optString("id", id);
            name = json.optString("name", name);
        }
    }

    public ClubType mType = ClubType.UNKNOWN;
    /** The family the notice is about. */
    public Club mClub = new Club();
    /** The member the notice is about. */
    public User mClubUser = new User();

    public ClubMessage(LiveRoom room) {
        super(room);
        mKey = MessageKey.Message_Family;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (json == null) {
            return;
        }
        mMsg = json.optString("msg", "");
        mType = ClubType.fromValue(json.optString("action", ""));
        JSONObject club = json.optJSONObject("club");
        if (club != null) {
            mClub.parse(club);
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            mClubUser.parseUser(user);
        }
    }
}
