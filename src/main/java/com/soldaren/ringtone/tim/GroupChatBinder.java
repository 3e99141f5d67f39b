package com.soldaren.ringtone.tim;

import android.content.Context;
import android.view.View;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

/** Sets a chat layout up for a room's group chat: the title bar shown or not. */
public class GroupChatBinder {
    public GroupChatBinder(Context context) {
    }

    public void bind(ChatLayout chatLayout, boolean showTitle) {
        chatLayout.getTitleBar().setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }
}
