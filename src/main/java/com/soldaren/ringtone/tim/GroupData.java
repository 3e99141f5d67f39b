package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMConversation;

/** A room's IM group as its chat shows it: group id, name, owner (IM id and name) and notice. */
public class GroupData {
    private final String id;
    private final String chatName;
    private final String groupId;
    private final String ownerName;
    private final String groupNotice;

    public GroupData(String id, String chatName, String ownerImId, String ownerName, String groupNotice) {
        this.id = id;
        this.chatName = chatName;
        this.groupId = ownerImId;
        this.ownerName = ownerName;
        this.groupNotice = groupNotice;
    }

    public String getId() {
        return id;
    }

    public String getChatName() {
        return chatName;
    }

    public int getType() {
        return V2TIMConversation.V2TIM_GROUP;
    }

    /** The owner's IM id. */
    public String getGroupId() {
        return groupId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getGroupNotice() {
        return groupNotice;
    }
}
