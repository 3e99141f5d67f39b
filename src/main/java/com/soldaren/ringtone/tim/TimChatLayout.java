/*
 * Wraps the UIKit ChatLayout in a group-chat view that hides the built-in title bar and input bar.
 * Taps on its own chat, emoji, invitation and rank buttons, and on message avatars, go to listener
 * interfaces set from outside. setGroupData builds a GroupInfo from GroupData and runs
 * initChatLayout, which installs the click overrides, the reply hook, the bubble style and the
 * group notice; refreshChat reruns it only once chat info exists. setTopMemberList creates the
 * member-row adapter, whose current list feeds the gift callback. reset clears chat info, style,
 * messages and that adapter so the view can be reused for another group.
 */
package com.soldaren.ringtone.tim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.List;

public class TimChatLayout extends FrameLayout {

    public interface InputClickListener {
        void onInputClick(TimChatLayout chatLayout);
    }

    public interface EmojiClickListener {
        void onEmojiClick(TimChatLayout chatLayout);
    }

    /**
     * Receives the members currently shown in the top-member row and the chat id; it is only
     * called when that list is non-empty.
     */
    public interface GiftClickListener {
        void onGiftClick(List<GroupMember> members, String groupId);
    }

    /**
     * Called from the message pop menu's reply action with the sender's nickname and user id.
     */
    public interface ReplyUserListener {
        void onReplyUser(TimChatLayout chatLayout, String nickName, String userId);
    }

    /**
     * Fired both by avatar clicks in group messages and by taps on the top-member row;
     * encodedUserId is always IdEncoder.encode(userId).
     */
    public interface UserHeadClickListener {
        void onUserHeadClick(String nickName, String headImg, String encodedUserId, String userId);
    }

    public interface GiftRankClickListener {
        void onGiftRankClick(String groupId);
    }

    private EmojiClickListener emojiClickListener;
    private InputClickListener inputClickListener;
    private GiftClickListener giftClickListener;
    private ReplyUserListener replyUserListener;
    private UserHeadClickListener userHeadClickListener;
    private GiftRankClickListener giftRankClickListener;

    private TitleBarLayout titleBar;
    /**
     * Set by setGroupData and nulled by reset; while it is null, gift, rank and refresh actions do
     * nothing.
     */
    private ChatInfo chatInfo;
    private ChatLayout chatLayout;
    private String ownerName;
    /**
     * Passed to MessageLayout.setGroupUserId and reused as the owner field when opening the member
     * list.
     */
    private String groupId;

    /**
     * When this is null or empty, the string resource tim_group_notice is shown instead.
     */
    private String groupNotice;
    /**
     * Remembered so that each initChatLayout run reapplies the last style chosen.
     */
    private boolean transparentStyle;

    private View giftRankList;
    private View invitationButton;
    private View orderButton;

    private RecyclerView userList;
    private View fakeInputLayout;

    public TimChatLayout(@NonNull Context context) {
        this(context, null);
    }

    public TimChatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimChatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first, since every findViewById below looks inside the inflated
        // layout.
        inflate(context, R.layout.tim_layout_chat_view, this);

        giftRankList = findViewById(R.id.giftRankList);
        giftRankList.setVisibility(View.GONE);
        userList = findViewById(R.id.userList);
        // With no item animator, replacing the member list through submitList shows the new rows
        // without change animations.
        userList.setItemAnimator(null);
        userList.setLayoutManager(new CustomLinearLayoutManager(context));
        fakeInputLayout = findViewById(R.id.fakeInputLayout);
        chatLayout = findViewById(R.id.chatLayout);
        // Ending the chat is left to exitChat() and reset() in this class.
        chatLayout.notExitChatWhenDetached();
        titleBar = chatLayout.getTitleBar();
        titleBar.setVisibility(View.GONE);
        invitationButton = findViewById(R.id.invitationButton);
        orderButton = findViewById(R.id.orderButton);

        InputLayout input = chatLayout.getInputLayout();
        // 自己实现输入
        input.setVisibility(View.GONE);
        input.getInputMoreView().setId(R.id.tim_chat_more_holder);

        findViewById(R.id.chatButton).setOnClickListener(this::onInputClick);
        findViewById(R.id.faceButton).setOnClickListener(this::onEmojiClick);
        invitationButton.setOnClickListener(this::onGiftClick);
        giftRankList.setOnClickListener(this::onGiftRankClick);
    }

    /**
     * Runs on every setGroupData call and on refreshChat, so listeners and styling are applied
     * again each time.
     */
    private void initChatLayout() {
        chatLayout.initDefault();
        chatLayout.setChatInfo(chatInfo);

        chatLayout.setBackgroundColor(Color.TRANSPARENT);

        MessageLayout messageLayout = chatLayout.getMessageLayout();

        // 替换原系统设置的点击,长按行为
        messageLayout.setOnItemClickListener(new MessageLayout.OnItemClickListener() {

            @Override
            public void onMessageClick(View view, int position, MessageInfo messageInfo) {
                // Click and long click both open the same pop menu, with the position shifted down
                // by one: a reported position of 5 opens the menu for index 4.
                chatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                chatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }
                // Avatar taps are forwarded only for group conversations; in any other
                // conversation type they do nothing.
                if (chatInfo.getType() == V2TIMConversation.V2TIM_GROUP) {
                    String userId = messageInfo.getFromUser();
                    V2TIMMessage timMessage = messageInfo.getTimMessage();
                    String headImg = messageInfo.getFaceUrl();
                    String nickName = timMessage.getNickName();
                    if (userHeadClickListener != null) {
                        userHeadClickListener.onUserHeadClick(nickName, headImg, IdEncoder.encode(userId), userId);
                    }
                }
            }
        });

        messageLayout.setGroupUserId(groupId);

        GroupChatBinder chatBinder = new GroupChatBinder(getContext());
        chatBinder.bind(chatLayout, false);

        messageLayout.setPopReplyClickCListener((position, messageInfo) -> {
            replyToUser(position, messageInfo);
        });

        // Reapplies the stored style, which is false after construction or reset, so a refresh
        // keeps the look chosen earlier.
        applyBubbleStyle(transparentStyle);

        String localNotice;
        if (TextUtils.isEmpty(groupNotice)) {
            localNotice = getContext().getString(R.string.tim_group_notice);
        } else {
            localNotice = groupNotice;
        }
        // The notice is passed as a one-element array, either the group's own text or the fallback
        // string.
        chatLayout.getMessageLayout().setGroupLocalNotice(new String[]{localNotice});
    }

    /**
     * Silently ignored when there is no listener, no message, or the message has no underlying
     * V2TIMMessage.
     */
    private void replyToUser(int position, MessageInfo messageInfo) {
        if (replyUserListener == null || messageInfo == null) {
            return;
        }
        V2TIMMessage timMessage = messageInfo.getTimMessage();
        if (timMessage != null) {
            String nickName = timMessage.getNickName();
            replyUserListener.onReplyUser(this, nickName, messageInfo.getFromUser());
        }
    }

    private void onInputClick(View view) {
        if (inputClickListener != null) {
            inputClickListener.onInputClick(this);
        }
    }

    private void onEmojiClick(View view) {
        if (emojiClickListener != null) {
            emojiClickListener.onEmojiClick(this);
        }
    }

    /**
     * Does nothing until setTopMemberList has installed an adapter with at least one member; reset
     * removes the adapter again.
     */
    private void onGiftClick(View view) {
        if (giftClickListener == null || chatInfo == null) {
            return;
        }
        TopMemberAdapter topMemberAdapter = (TopMemberAdapter)userList.getAdapter();
        if (topMemberAdapter == null) {
            return;
        }
        List<GroupMember> memberList = topMemberAdapter.getCurrentList();
        if (memberList == null || memberList.isEmpty()) {
            return;
        }
        giftClickListener.onGiftClick(memberList, chatInfo.getId());
    }

    /**
     * The rank button only becomes visible once setTopMemberList has been called.
     */
    private void onGiftRankClick(View view) {
        if (giftRankClickListener != null && chatInfo != null) {
            giftRankClickListener.onGiftRankClick(chatInfo.getId());
        }
    }

    /**
     * A null member opens the group member list; otherwise that member's name, avatar and ids go
     * to the head-click listener.
     */
    private void onTopMemberClick(@Nullable GroupMember member) {
        if (member == null) {
            startGroupMemberActivity();
        } else {
            if (userHeadClickListener != null) {
                userHeadClickListener.onUserHeadClick(member.getName(), member.getHeadUrl(),
                        IdEncoder.encode(member.getId()), member.getId());
            }
        }
    }

    /**
     * True only after setChatInfo has run and the UIKit layout has produced a chat manager.
     */
    public boolean isChatReady() {
        return chatLayout.getChatInfo() != null && chatLayout.getChatManager() != null;
    }

    public void applyBubbleStyle(boolean transparentStyle) {
        this.transparentStyle = transparentStyle;

        MessageLayout messageLayout = chatLayout.getMessageLayout();
        // The transparent style uses white text at 0xb3 alpha (about 70% opaque); the default
        // style uses opaque dark grey 0x3a3a3a.
        if (transparentStyle) {
            messageLayout.setRightBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_right_bubble_transparent_bkg));
            messageLayout.setLeftBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_left_bubble_transparent_bkg));
            messageLayout.setRightChatContentFontColor(0xb3ffffff);
            messageLayout.setLeftChatContentFontColor(0xb3ffffff);
        } else {
            messageLayout.setRightBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_right_bubble_bkg));
            messageLayout.setLeftBubble(ContextCompat.getDrawable(getContext(), R.drawable.tim_shape_left_bubble_bkg));
            messageLayout.setRightChatContentFontColor(0xff3a3a3a);
            messageLayout.setLeftChatContentFontColor(0xff3a3a3a);
        }
        // Rows already on screen are rebound so they pick up the new bubbles and colours
        // immediately.
        RecyclerView.Adapter adapter = messageLayout.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void exitChat() {
        if (chatLayout != null) {
            chatLayout.exitChat();
        }
    }

    public ChatLayout getChatLayout() {
        return chatLayout;
    }

    public View getOrdeButton() {
        return orderButton;
    }

    /**
     * Every call replaces the chat info and reruns initChatLayout, even when the same group is set
     * again.
     */
    public void setGroupData(GroupData data) {
        GroupInfo chatInfo = new GroupInfo();
        chatInfo.setId(data.getId());
        chatInfo.setChatName(data.getChatName());
        chatInfo.setType(data.getType());
        chatInfo.setChatName(data.getChatName());
        this.chatInfo = chatInfo;
        this.ownerName = data.getOwnerName();
        this.groupId = data.getGroupId();
        this.groupNotice = data.getGroupNotice();
        initChatLayout();
    }

    public void setEmojiClickListener(EmojiClickListener listener) {
        this.emojiClickListener = listener;
    }

    public void setInputClickListener(InputClickListener listener) {
        this.inputClickListener = listener;
    }

    public void setOnGiftClickListener(GiftClickListener listener) {
        this.giftClickListener = listener;
    }

    public void setOnGiftRankClickListener(GiftRankClickListener listener) {
        this.giftRankClickListener = listener;
    }

    public void setOnReplyUserListener(ReplyUserListener listener) {
        this.replyUserListener = listener;
    }

    /**
     * The adapter is created on the first call and again after reset has cleared it; later calls
     * only submit a new list.
     */
    public void setTopMemberList(@Nullable List<GroupMember> memberList) {
        RecyclerView.Adapter adapter = userList.getAdapter();
        if (!(adapter instanceof TopMemberAdapter)) {
            TopMemberAdapter topMemberAdapter = new TopMemberAdapter();
            topMemberAdapter.setOnMemberClickListener(this::onTopMemberClick);
            userList.setAdapter(topMemberAdapter);
            adapter = topMemberAdapter;
        }
        ((TopMemberAdapter)adapter).submitList(memberList);
        // The rank entry is shown only once there is member data; reset hides it again.
        giftRankList.setVisibility(View.VISIBLE);
    }

    public void setUserHeadClickListener(UserHeadClickListener listener) {
        this.userHeadClickListener = listener;
    }

    public void refreshChat() {
        if (this.chatInfo != null) {
            initChatLayout();
        }
    }

    /**
     * The activity class is looked up by name at runtime, and any failure, such as the class not
     * being found, is caught and only printed.
     */
    public void startGroupMemberActivity() {
        ChatInfo chatInfo = this.chatLayout.getChatInfo();
        if (chatInfo != null && getContext() instanceof Activity) {
            try {
                Intent intent = new Intent(AppRuntime.getInstance().getContext(),
                        Class.forName("com.soldaren.ui.chat.GroupMemberActivity"));
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setId(chatInfo.getId());
                groupInfo.setChatName(chatInfo.getChatName());
                groupInfo.setOwner(groupId);
                groupInfo.setOwnerName(ownerName);
                intent.putExtra("groupInfo", groupInfo);
                ((Activity) getContext()).startActivityForResult(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chat info and style are reset before the chat is ended, so a later refreshChat does nothing
     * until setGroupData is called again.
     */
    public void reset() {
        this.chatInfo = null;
        this.transparentStyle = false;
        if (this.chatLayout != null) {
            // The message list is emptied before exitChat so the next group does not show the
            // previous group's messages.
            this.chatLayout.getMessageLayout().clearCurrentMessage();
        }
        this.exitChat();
        userList.setAdapter(null);
        giftRankList.setVisibility(View.GONE);
    }

    /**
     * 发送群提示消息
     */
    public void sendGroupTip(String message, String customData) {
        if (chatLayout == null) {
            return;
        }
        // The tip is built from the display text plus custom data and sent through the same
        // ChatLayout.sendMessage path with false.
        MessageInfo tip = MessageInfoUtil.buildGroupTipMessage(message, customData);
        chatLayout.sendMessage(tip, false);
    }

    /**
     * Toggles the placeholder input row, for example while a TimInputLayout is shown over it.
     */
    public void setFakeInputVisible(boolean visible) {
        fakeInputLayout.setVisibility(visible ? VISIBLE : GONE);
    }
}
