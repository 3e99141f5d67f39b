// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): a chat: title bar, the messages of one conversation and its input. Messages go through the
// IM stand-in (com.tencent.imsdk.v2); those of the shown conversation are added as they arrive.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageManager;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

public class ChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private ChatInfo chatInfo;
    private boolean exitWhenDetached = true;
    private final V2TIMAdvancedMsgListener listener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            MessageInfo info = MessageInfoUtil.fromTimMessage(msg);
            if (chatInfo != null && isOfChat(msg) && info != null) {
                messageLayout.addMessage(info);
            }
        }
    };

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageLayout = new MessageLayout(context);
        addView(messageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        inputLayout = new InputLayout(context);
        addView(inputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private boolean isOfChat(V2TIMMessage msg) {
        if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            return chatInfo.getId().equals(msg.getGroupID());
        }
        return msg.getGroupID() == null && chatInfo.getId().equals(msg.getUserID());
    }

    public void initDefault() {
        inputLayout.setChatLayout(this);
        inputLayout.setMessageHandler(msg -> sendMessage(msg, false));
    }

    /** Shows the conversation: its recent messages, then each new one. */
    public void setChatInfo(ChatInfo chatInfo) {
        exitChat();
        this.chatInfo = chatInfo;
        inputLayout.setChatInfo(chatInfo);
        V2TIMValueCallback<List<V2TIMMessage>> history = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    MessageInfo info = MessageInfoUtil.fromTimMessage(list.get(i));
                    if (info != null) {
                        messageLayout.addMessage(info);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
            }
        };
        if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), 20, null, history);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), 20, null, history);
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(listener);
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }

    /** The IM's message manager while a conversation is shown, else null. */
    public V2TIMMessageManager getChatManager() {
        return chatInfo == null ? null : V2TIMManager.getMessageManager();
    }

    public void sendMessage(MessageInfo info, boolean retry) {
        if (chatInfo == null || info.getTimMessage() == null) {
            return;
        }
        boolean group = chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
        V2TIMManager.getMessageManager().sendMessage(info.getTimMessage(), group ? null : chatInfo.getId(),
                group ? chatInfo.getId() : null, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage message) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        Toast.makeText(getContext(), desc, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void exitChat() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(listener);
        chatInfo = null;
        messageLayout.clearCurrentMessage();
    }

    public void notExitChatWhenDetached() {
        exitWhenDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (exitWhenDetached) {
            exitChat();
        }
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }
}
