/*
 * Requests or receives the room's user list. The single UserType maps to the get-users key, the
 * request adds nothing to the base command, and parseOut reads the nested "users" object into a
 * fresh UserList.
 */
package cn.symetix.aichang.room.message;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

public class UserListMessage extends LiveMessage {

    public enum UserType {
        UserList
    }

    public String mBzid = null;
    public UserList mUsers = null;
    public UserType mType = UserType.UserList;

    public UserListMessage(UserType type, LiveRoom room) {
        super(room);
        mType = type;
        switch (mType) {
            case UserList:
                mKey = MessageKey.Message_GetUsers;
                break;
            default:
                break;
        }
    }

    @Override
    public SocketMessage getSocketMessage() {
        SocketMessage msg = super.getSocketMessage();

        return msg;
    }

    @Override
    public void parseOut(JSONObject jsonObject) {
        super.parseOut(jsonObject);

        // Cleared first, so a reply without "users" leaves no stale list.
        if (mUsers != null) {
            mUsers = null;
        }

        if (jsonObject != null && jsonObject.has("users")) {
            mUsers = new UserList();
            JSONObject userlistObj = jsonObject.optJSONObject("users");
            mUsers.parseUsers(userlistObj);
        }
    }

}
