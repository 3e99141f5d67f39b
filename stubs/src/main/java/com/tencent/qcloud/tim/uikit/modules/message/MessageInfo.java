// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): one message as the chat list shows it: a member's text, or a tip.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_TIPS = 256;

    private V2TIMMessage timMessage;
    private int msgType;
    private Object extra;
    private int noticeType;

    MessageInfo(V2TIMMessage timMessage, int msgType, Object extra) {
        this.timMessage = timMessage;
        this.msgType = msgType;
        this.extra = extra;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getFromUser() {
        return timMessage == null ? null : timMessage.getSender();
    }

    public String getFaceUrl() {
        return timMessage == null ? null : timMessage.getFaceUrl();
    }

    public boolean isSelf() {
        return timMessage != null && timMessage.isSelf();
    }

    /** The text, or the tip's words. */
    public Object getExtra() {
        return extra;
    }

    /** 1 for a local notice (shown as plain grey text). */
    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }
}
