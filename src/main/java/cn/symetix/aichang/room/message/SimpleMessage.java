package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Room messages with no payload of their own kind: logging in, joining and leaving, kicks,
 * stream switches, room changes, system notices and toasts. Incoming ones carry the user they
 * are about (mUser), the room's state (retRoom), the stream urls (mRtmp) and a text (mMsg).
 */
public class SimpleMessage extends LiveMessage {

    public enum SimpleType {
        Message_Login,
        Message_Logout,
        Message_Join,
        Message_Leave,
        Message_Kick,
        Message_Media,
        Message_MuteRoom,
        Message_Error,
        Message_Sys,
        Message_MultiMedia,
        Message_RoomUpdate,
        Message_FAMILY_DISSOLVE,
        Message_RoomMod,
        Message_Toast,
        Message_RoomParam,
    }

    /** The answer to a request that may be accepted or refused (wire "ack": "accept"/"refuse"). */
    public enum ACKType {
        None, Accept, Refuse
    }

    /** One changed field of the room in a room update. */
    public static class Property {

        public enum PropertyType {
            Unknown(""), RoomName("name"), Type("roomtype");

            private final String value;

            PropertyType(String value) {
                this.value = value;
            }

            static PropertyType fromValue(String value) {
                for (PropertyType type : values()) {
                    if (type != Unknown && type.value.equalsIgnoreCase(value)) {
                        return type;
                    }
                }
                return Unknown;
            }
        }

        private final PropertyType type;
        private final String newValue;

        Property(JSONObject json) {
            type = PropertyType.fromValue(json.optString("key", ""));
            newValue = json.optString("new", "");
        }

        public PropertyType getType() {
            return type;
        }

        public String getNewValue() {
            return newValue;
        }
    }

    public SimpleType mType;
    /** The id the live config gave to log in with; sent as the uid of Login and Join. */
    public String mUserId;
    /** The room password sent with Join. */
    public String roomPass = "";

    public ACKType mAckType = ACKType.None;
    /** The room's state as the server sent it with the message; null when it sent none. */
    public LiveRoom retRoom = null;
    /** The stream urls of the room (Join): never null, empty when none came. */
    public Rtmp mRtmp = new Rtmp();
    /** The user now on the mic (Media). */
    public User mAnchor = null;
    /** The changed room fields (RoomUpdate). */
    public List<Property> mPropertys = new ArrayList<Property>();
    /** The sender shown for a system notice ("系统消息" …); may be empty. */
    public String mMsgType = "";
    /** The text of a stream switch notice (MultiMedia). */
    public String mMessage = "";

    public SimpleMessage(SimpleType type, LiveRoom room) {
        this(type, room, null);
    }

    public SimpleMessage(SimpleType type, LiveRoom room, String userId) {
        super(room);
        mType = type;
        mUserId = userId;
        switch (type) {
            case Message_Login:
                mKey = MessageKey.Message_Login;
                break;
            case Message_Logout:
                mKey = MessageKey.Message_Logout;
                break;
            case Message_Join:
                mKey = MessageKey.Message_Join;
                break;
            case Message_Leave:
                mKey = MessageKey.Message_Leave;
                break;
            case Message_Kick:
                mKey = MessageKey.Message_KickUser;
                break;
            case Message_Media:
                mKey = MessageKey.Message_Media;
                break;
            case Message_MuteRoom:
                mKey = MessageKey.Message_MuteRoom;
                break;
            case Message_Error:
                mKey = MessageKey.Message_ServerError;
                break;
            case Message_Sys:
                mKey = MessageKey.Message_ServerSys;
                break;
            case Message_MultiMedia:
                mKey = MessageKey.Message_MultiMedia;
                break;
            case Message_RoomUpdate:
                mKey = MessageKey.Message_RoomUpdate;
                break;
            case Message_FAMILY_DISSOLVE:
                mKey = MessageKey.Message_FAMILY_DISSOLVE;
                break;
            case Message_RoomMod:
                mKey = MessageKey.Message_RoomMod;
                break;
            case Message_Toast:
                mKey = MessageKey.Message_Toast;
                break;
            case Message_RoomParam:
                mKey = MessageKey.Message_RoomParam;
                break;
            default:
                mKey = MessageKey.Message_Null;
                break;
        }
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage msg = super.getSocketMessage();
        switch (mType) {
            case Message_Login:
            case Message_Join:
                if (!TextUtils.isEmpty(mUserId)) {
                    msg.pushCommend("uid", mUserId);
                }
                if (mType == SimpleType.Message_Join && !TextUtils.isEmpty(roomPass)) {
                    msg.pushCommend("pass", roomPass);
                }
                break;
            default:
                break;
        }
        return msg;
    }

    /** Reads the user, room, stream urls, anchor, room changes and texts the message carries. */
    @Override
    public void parseOut(JSONObject json) {
        super.parseOut(json);
        if (json == null) {
            return;
        }
        // The user the message is about: its "user" object, else a user of only the id it names
        // (the target "touid" of a kick, or the sender "uid" of a join or leave).
        mUser = new User();
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            mUser.parseUser(user);
        } else {
            mUser.mUid = json.optString("touid", mUid);
        }
        JSONObject room = json.optJSONObject("room");
        if (room != null) {
            retRoom = new LiveRoom();
            retRoom.parse(room);
        }
        JSONObject rtmp = json.optJSONObject("rtmp");
        if (rtmp != null) {
            mRtmp = new Rtmp();
            mRtmp.parseRtmp(rtmp);
        }
        JSONObject anchor = json.optJSONObject("anchor");
        if (anchor != null) {
            mAnchor = new User();
            mAnchor.parseUser(anchor);
        }
        JSONArray props = json.optJSONArray("props");
        if (props != null) {
            for (int i = 0; i < props.length(); i++) {
                JSONObject prop = props.optJSONObject(i);
                if (prop != null) {
                    mPropertys.add(new Property(prop));
                }
            }
        }
        String ack = json.optString("ack", "");
        if (ack.equalsIgnoreCase("accept")) {
            mAckType = ACKType.Accept;
        } else if (ack.equalsIgnoreCase("refuse")) {
            mAckType = ACKType.Refuse;
        }
        mMsg = json.optString("msg", "");
        mMsgType = json.optString("msgtype", "");
        mMessage = json.optString("message", "");
    }
}
