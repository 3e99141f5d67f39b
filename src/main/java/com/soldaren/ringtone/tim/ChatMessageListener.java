package com.soldaren.ringtone.tim;

/**
 * Told of every new IM message of the signed-in user: room (group) messages and private ones
 * (their group id is empty).
 */
public interface ChatMessageListener {
    void onNewMessage(ChatMessageBean chatMessageBean);
}
