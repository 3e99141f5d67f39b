package cn.symetix.aichang.room;

import cn.symetix.aichang.room.message.LiveMessage;

/**
 * Taps on a row of a room's message list: the row itself, or the sender's head picture. msgType
 * is the page (adapter flag) the row is on.
 */
public interface OnRoomMessageClickListener {
	void OnItemClick(LiveMessage message, int msgType);

	void OnItemIconClick(LiveMessage message, int msgType);
}
