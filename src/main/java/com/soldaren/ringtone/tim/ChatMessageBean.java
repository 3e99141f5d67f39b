package com.soldaren.ringtone.tim;

import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

/**
 * One IM message as the app shows it: who sent it, where (a room's group id, or empty for a private
 * message), its text, and the data a room command carries.
 */
public class ChatMessageBean {
    private String msgId;
    private String sender;
    private String userId;
    private String groupId;
    private String nickName;
    private String faceUrl;
    private String text;
    private String data;
    private boolean self;
    private long timestamp;
    private long seq;

    static ChatMessageBean from(V2TIMMessage msg) {
        ChatMessageBean bean = new ChatMessageBean();
        bean.msgId = msg.getMsgID();
        bean.sender = msg.getSender();
        bean.userId = msg.getUserID();
        bean.groupId = msg.getGroupID() == null ? "" : msg.getGroupID();
        bean.nickName = msg.getNickName();
        bean.faceUrl = msg.getFaceUrl();
        bean.self = msg.isSelf();
        bean.timestamp = msg.getTimestamp();
        bean.seq = msg.getSeq();
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            bean.text = msg.getTextElem().getText();
        } else if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            // A custom message shows its description; its data is the command.
            V2TIMCustomElem elem = msg.getCustomElem();
            bean.text = elem.getDescription();
            bean.data = elem.getData() == null ? null : new String(elem.getData(), StandardCharsets.UTF_8);
        }
        return bean;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The sender's IM id. */
    public String getSender() {
        return sender;
    }

    /** Of a private message, the other user's IM id; null in a room. */
    public String getUserId() {
        return userId;
    }

    /** The room's group id, empty for a private message. */
    public String getGroupId() {
        return groupId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getText() {
        return text;
    }

    /** The data of a room command, null for a plain text message. */
    public String getData() {
        return data;
    }

    /** Whether the signed-in user sent it. */
    public boolean isSelf() {
        return self;
    }

    /** Seconds since 1970. */
    public long getTimestamp() {
        return timestamp;
    }

    public long getSeq() {
        return seq;
    }
}
