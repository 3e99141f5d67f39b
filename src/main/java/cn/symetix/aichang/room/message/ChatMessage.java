package cn.symetix.aichang.room.message;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

/**
 * A chat line in a room: public (Message_Talk) or whispered to one user (Message_STalk), with
 * its sender and, when addressed, its receiver. A line from the hall (outside the room) is a
 * private message passed into the room.
 */
public class ChatMessage extends LiveMessage {

    public enum ChatType {
        Chat_Public, Chat_Secret
    }

    /** Where the line comes from: this room, or the hall (wire "source": "hall"). */
    public enum ChatSource {
        In_Room, In_Hall
    }

    public ChatType mType;
    public ChatSource mSource = ChatSource.In_Room;
    public String mMessage = "";
    public User mFrom = null;
    public User mTo = null;

    public ChatMessage(ChatType type, LiveRoom room) {
        super(room);
        mType = type;
        mKey = type == ChatType.Chat_Secret ? MessageKey.Message_STalk : MessageKey.Message_Talk;
    }

    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (json == null) {
            return;
        }
        mMessage = json.optString("text", "");
        mSource = "hall".equalsIgnoreCase(json.optString("source", "")) ? ChatSource.In_Hall
                : ChatSource.In_Room;
        // Without "from"/"to" objects the sender and receiver are users of only their ids.
        mFrom = new User();
        JSONObject from = json.optJSONObject("from");
        if (from != null) {
            mFrom.parseUser(from);
        } else {
            mFrom.mUid = mUid;
        }
        JSONObject to = json.optJSONObject("to");
        if (to != null) {
            mTo = new User();
            mTo.parseUser(to);
        } else if (json.has("touid")) {
            mTo = new User();
            mTo.mUid = json.optString("touid", "");
        }
    }
}
