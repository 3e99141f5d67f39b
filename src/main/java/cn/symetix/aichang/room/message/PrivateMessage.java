/*
 * Direct message between two users. Outgoing, it adds the recipient as "touid" and the text as
 * "msg" to the base command. Incoming, parseOut reads the text from "text", the sender and
 * recipient ids, and the optional full "from" and "to" users.
 */
package cn.symetix.aichang.room.message;

import cn.symetix.aichang.utils.StringUtil;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

public class PrivateMessage extends LiveMessage {

    public User mFrom;
    public User mTo;
    public String mMessage = "";
    public String mToUid = "";
    public String mFromUid = "";
    public String mToNickname = "";
    public String mFromNickname = "";

    public PrivateMessage(LiveRoom room) {
        super(room);
        mKey = MessageKey.MessageCenter_Private;
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage sm = super.getSocketMessage();
        sm.pushCommend("touid", mToUid);
        sm.pushCommend("msg", mMessage);
        return sm;
    }

    @Override
    public void parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);

        if (jsonObject == null){
            return;
        }

        mMessage = StringUtil.optStringFromJson(jsonObject, "text", "");
        // Same "uid" key that the base parse also stores in mUid.
        mFromUid = jsonObject.optString("uid", "");
        mToUid = jsonObject.optString("touid", "");

        if (jsonObject.has("from")) {
            mFrom = new User();
            mFrom.parseUser(jsonObject.optJSONObject("from"));
        }

        if (jsonObject.has("to")) {
            mTo = new User();
            mTo.parseUser(jsonObject.optJSONObject("to"));
        }
    }
}
