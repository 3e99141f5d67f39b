// Stand-in for Tencent IM (V2TIM, not served by any registry): one of the signed-in user's
// conversations, with a user (C2C) or a group.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final int type;
    private final String peer;
    private final String showName;
    private final String faceUrl;
    private final V2TIMMessage lastMessage;
    private final int unreadCount;

    V2TIMConversation(int type, String peer, String showName, String faceUrl, V2TIMMessage lastMessage,
                      int unreadCount) {
        this.type = type;
        this.peer = peer;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    public String getConversationID() {
        return (type == V2TIM_GROUP ? "group_" : "c2c_") + peer;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return type == V2TIM_C2C ? peer : null;
    }

    public String getGroupID() {
        return type == V2TIM_GROUP ? peer : null;
    }

    /** The other user's nickname (or id), or the group id. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
