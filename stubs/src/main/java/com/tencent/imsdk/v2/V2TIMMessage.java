// Stand-in for Tencent IM (V2TIM, not served by any registry): one message, a text or an
// app-defined custom one, to a user (C2C) or a group.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    public static final int V2TIM_PRIORITY_NORMAL = 2;

    private final int elemType;
    private final V2TIMTextElem textElem;
    private final V2TIMCustomElem customElem;

    // Filled in when the message is sent.
    private String msgID;
    private String sender;
    private String receiver;
    private String groupID;
    private String nickName;
    private String faceUrl;
    private long timestamp;
    private long seq;

    V2TIMMessage(V2TIMTextElem textElem) {
        this.elemType = V2TIM_ELEM_TYPE_TEXT;
        this.textElem = textElem;
        this.customElem = null;
    }

    V2TIMMessage(V2TIMCustomElem customElem) {
        this.elemType = V2TIM_ELEM_TYPE_CUSTOM;
        this.textElem = null;
        this.customElem = customElem;
    }

    void setSent(String msgID, String sender, String receiver, String groupID, V2TIMUserFullInfo profile,
                 long timestamp, long seq) {
        this.msgID = msgID;
        this.sender = sender;
        this.receiver = receiver;
        this.groupID = groupID;
        this.nickName = profile == null ? null : profile.getNickName();
        this.faceUrl = profile == null ? null : profile.getFaceUrl();
        this.timestamp = timestamp;
        this.seq = seq;
    }

    boolean isSent() {
        return msgID != null;
    }

    String getReceiver() {
        return receiver;
    }

    public String getMsgID() {
        return msgID;
    }

    /** The sender's user id. */
    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** Of a C2C message, the other user seen from the signed-in user; null for a group message. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        return isSelf() ? receiver : sender;
    }

    /** The group of a group message, null for a C2C message. */
    public String getGroupID() {
        return groupID;
    }

    /** Whether the signed-in user sent it. */
    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    /** Seconds since 1970. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Grows with each message sent in this process. */
    public long getSeq() {
        return seq;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }
}
