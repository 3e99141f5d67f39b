/*
 * Mutable bean for one guest chat message: its text and an extra data string, the sender's ids,
 * avatar URL and display name, plus a timestamp and a sequence number. Each field is private and
 * has one plain getter and setter, with no validation and no defaults beyond Java's null and 0.
 */
package com.soldaren.base.bean;

/**
 * 游客消息
 */

public class TouristMessage {
    private String text;
    private String data;
    private String txuid;
    private String headUrl;
    private String userName;
    private long messageTime;
    /**
     * Stored as an int; this class enforces no ordering or uniqueness on it.
     */
    private int msgSeq;
    private String uid;

    public String getData() {
        return data;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public int getMsgSeq() {
        return msgSeq;
    }

    public String getText() {
        return text;
    }

    public String getTxuid() {
        return txuid;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setMsgSeq(int msgSeq) {
        this.msgSeq = msgSeq;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTxuid(String txuid) {
        this.txuid = txuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
