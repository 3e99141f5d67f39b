/*
 * Describes a live-room request about users: listing them, kicking one or muting one. The
 * constructor picks the message key from the type. When building a User_List socket message, it
 * adds paging values taken from the last parsed reply. When parsing a reply, it reads the "users"
 * object into a new list.
 */
package cn.symetix.aichang.room.message;

import com.garretra.kshare.requestobjs.LiveRoom;

import org.json.JSONObject;

public class UserMessage extends LiveMessage {

	public static enum UserMessageType {
		User_List,
		Kick_User,
		Mute_User,
	}
	
	public UserList mUsers = null;
	
	public UserMessageType mType = UserMessageType.User_List;
	
	public boolean isMore = false;

	public UserMessage(UserMessageType type, LiveRoom room) {
		super(room);
		mType = type;
		switch (mType) {
		case User_List:
			// An unknown type leaves mKey as the parent constructor set it.
			mKey = MessageKey.Message_GetUsers;
			break;
		case Kick_User:
			mKey = MessageKey.Message_KickUser;
			break;
		case Mute_User:
			mKey = MessageKey.Message_MuteUser;
			break;
		default:
			break;
		}
		
		isMore = false;
	}
	
	public UserMessage(UserMessageType type, LiveRoom room, boolean more) {
		super(room);
		mType = type;
		switch (mType) {
		case User_List:
			mKey = MessageKey.Message_GetUsers;
			break;
		case Kick_User:
			mKey = MessageKey.Message_KickUser;
			break;
		case Mute_User:
			mKey = MessageKey.Message_MuteUser;
			break;
		default:
			break;
		}
		
		isMore = more;
	}
	
	@Override
	public SocketMessage getSocketMessage() {
		SocketMessage msg = super.getSocketMessage();
		switch (mType) {
		case User_List:
			// Before any reply has been parsed there is no list, so the first request sends no
			// page or limit. After a reply, it asks for page_next.
			if (mUsers != null) {
				msg.pushCommend("page", mUsers.page_next);
				msg.pushCommend("limit", mUsers.limit);
			}
			break;
		default:
			break;
		}
		return msg;
	}
	
	@Override
	public void parseOut(JSONObject obj) {
		super.parseOut(obj);
		switch (mType) {
		case User_List:
			if (obj.has("users")) {
				if ( mUsers == null ) {
					mUsers = null;
				}
				// A fresh list replaces any earlier one, so only the latest page is kept. A reply
				// without "users" keeps the previous list.
				mUsers = new UserList();
				mUsers.parseUsers(obj.optJSONObject("users"));
			}
			break;
		default:
			break;
		}
	}

}
