package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.io.Serializable;

/**
 * What a ChatFragment shows: the conversation (a user's IM id, or a room's group id), its type
 * (1 private, 2 group), names, the room owner's IM id, and whether it has its own title bar.
 */
public class ChatConfig implements Serializable {
    private String title;
    private String chatId;
    private String chatName;
    private int type = V2TIMConversation.V2TIM_C2C;
    private boolean group;
    private String ownerId;
    private boolean showTitleBar = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** A group chat: set as such, or of the group type. */
    public boolean isGroup() {
        return group || type == V2TIMConversation.V2TIM_GROUP;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }
}
