package com.soldaren.ringtone.tim;

/**
 * Told of the data that a message of the joined room carries (the room's own commands, such as the
 * ring the host plays), not of the chat text people type.
 */
public interface ChatTextListener {
    void onChatText(String msgText);
}
