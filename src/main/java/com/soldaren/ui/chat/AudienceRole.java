package com.soldaren.ui.chat;

/**
 * A listener in the room (signed in, or a visitor): follows the host's commands.
 */
public interface AudienceRole extends RoomRole {
    /** The data of a room message (see RoomRole for the commands). */
    void onChatText(String msgText);
}
