/*
 * Hosts a UIKit InputLayout with audio and the more-panel disabled and emoji enabled, serving as
 * the real text input for a TimChatLayout whose built-in input is hidden. show binds it to that
 * layout's ChatInfo and ChatLayout, routes sent messages to ChatLayout.sendMessage, and then opens
 * the emoji panel, a prefilled reply mention, or the keyboard. The member picker is started with
 * request code 1, and its result only reaches the input when the host activity passes it to
 * handleMemberSelectResult.
 */
package com.soldaren.ringtone.tim;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;

public class TimInputLayout extends FrameLayout {

    private InputLayout inputLayout;

    public TimInputLayout(@NonNull Context context) {
        this(context, null);
    }

    public TimInputLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public TimInputLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.tim_layout_tim_input, this);
        inputLayout = findViewById(R.id.sinputLayout);
        inputLayout.disableAudioInput(true);
        inputLayout.disableMoreInput(true);
        inputLayout.disableEmojiInput(false);

        // Opens the member picker with the current chat's id and name, but only when chat info is
        // bound and the context is an Activity.
        inputLayout.setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public void onStartGroupMemberSelectActivity() {
                ChatInfo chatInfo = inputLayout.getChatInfo();
                if (chatInfo != null && getContext() instanceof Activity) {
                    Intent intent = new Intent(AppRuntime.getInstance().getContext(), StartGroupMemberSelectActivity.class);
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setId(chatInfo.getId());
                    groupInfo.setChatName(chatInfo.getChatName());
                    intent.putExtra("groupInfo", groupInfo);
                    ((Activity) getContext()).startActivityForResult(intent, 1);
                }
            }

            @Override
            public boolean handleStartGroupLiveActivity() {
                // Returns true for group-live requests without starting anything.
                return true;
            }
        });
    }

    private void focusInputText() {
        showSoftKeyboard(inputLayout.getInputText());
    }

    /**
     * The view is focused before showSoftInput is called; if the input service is unavailable,
     * neither step happens.
     */
    private void showSoftKeyboard(@NonNull View view) {
        InputMethodManager inputMgr = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMgr != null) {
            view.requestFocus();
            inputMgr.showSoftInput(view, 0);
        }
    }

    public void hideKeyboard() {
        inputLayout.hideSoftInput();
    }

    /**
     * Only request code 1 with result code 3 is handled; the selected member's name card and id
     * are then inserted into the text.
     */
    public void handleMemberSelectResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1
                && resultCode == 3) {
            String id = data.getStringExtra("user_id_select");
            String namecard = data.getStringExtra("user_namecard_select");
            inputLayout.updateInputText(namecard, id);
        }
    }

    public void showReplyTo(TimChatLayout chatLayout, String nickName, String userId) {
        show(chatLayout, false, nickName, userId);
    }

    public void showInput(TimChatLayout chatLayout, boolean showEmoji) {
        show(chatLayout, showEmoji, null, null);
    }

    public void show(TimChatLayout chatLayout, boolean showEmoji, String nickName, String userId) {
        // Any unsent draft is cleared each time the input is shown.
        inputLayout.getInputText().setText("");
        ChatInfo chatInfo = chatLayout.getChatLayout().getChatInfo();
        // When the chat layout has no chat info yet, the previously bound chat info is kept.
        if (chatInfo != null) {
            inputLayout.setChatInfo(chatInfo);
        }

        setVisibility(View.VISIBLE);
        setTimChatLayout(chatLayout);

        if (showEmoji) {
            inputLayout.showEmojiGroup();
        } else if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(userId)) {
            inputLayout.updateInputText(nickName, userId);
            // Focus and the keyboard are requested 100 ms after the mention text is set, rather
            // than immediately as in the plain-input case.
            inputLayout.postDelayed(() -> focusInputText(), 100);
        } else {
            showSoftKeyboard(inputLayout.getInputText());
        }
    }

    public void setTimChatLayout(TimChatLayout chatLayout) {
        ChatLayout timChatLayout = chatLayout.getChatLayout();
        inputLayout.setChatLayout(timChatLayout);
        // Each message composed here is sent through the wrapped ChatLayout with false, the same
        // flag sendGroupTip uses.
        inputLayout.setMessageHandler(msg -> timChatLayout.sendMessage(msg, false));
    }
}
