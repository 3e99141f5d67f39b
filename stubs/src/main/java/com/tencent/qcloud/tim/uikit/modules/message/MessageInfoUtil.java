// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): builds the list's messages from IM messages.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    /** A group tip: sent as a custom message with the tip's words as description and customData as data. */
    public static MessageInfo buildGroupTipMessage(String message, String customData) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createCustomMessage(
                customData == null ? new byte[0] : customData.getBytes(StandardCharsets.UTF_8), message, null);
        return new MessageInfo(msg, MessageInfo.MSG_TYPE_TIPS, message);
    }

    public static MessageInfo buildTextMessage(String text) {
        return new MessageInfo(V2TIMManager.getMessageManager().createTextMessage(text), MessageInfo.MSG_TYPE_TEXT, text);
    }

    /** A local tip that is only shown, never sent. */
    public static MessageInfo buildLocalTip(String text) {
        MessageInfo info = new MessageInfo(null, MessageInfo.MSG_TYPE_TIPS, text);
        info.setNoticeType(1);
        return info;
    }

    /** The list's message of an IM message; null for one that is not shown. */
    public static MessageInfo fromTimMessage(V2TIMMessage msg) {
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            return new MessageInfo(msg, MessageInfo.MSG_TYPE_TEXT, msg.getTextElem().getText());
        }
        String description = msg.getCustomElem().getDescription();
        // a command without words (the server's vote) is not shown
        return description == null || description.isEmpty() ? null : new MessageInfo(msg, MessageInfo.MSG_TYPE_TIPS, description);
    }
}
