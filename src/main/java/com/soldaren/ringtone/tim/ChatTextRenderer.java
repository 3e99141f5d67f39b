package com.soldaren.ringtone.tim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.core.data.DataManager;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's side of the IM: signs the user in, joins and leaves a listening room's group, sends
 * and loads messages, and hands new messages to its listeners on the main thread (every message to
 * the message listeners, the data of the joined room's commands to the text listeners). Also
 * renders chat text into a view.
 */
public class ChatTextRenderer {
    /** The IM's code for "already a member of the group"; a join that gets it is in the room. */
    private static final int ERR_ALREADY_MEMBER = 10013;
    private static final int ERR_NOT_LOGGED_IN = 6014;

    private static final ChatTextRenderer INSTANCE = new ChatTextRenderer();

    /** Answers a load of messages: the latest first. */
    public interface MessagesCallback {
        void onMessages(List<ChatMessageBean> messages);

        void onError(int errCode, String errMsg);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<ChatTextListener> textListeners = new CopyOnWriteArrayList<>();
    /** The room (group id) joined last, null when none. */
    private volatile String joinedRoom;

    private ChatTextRenderer() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                dispatch(ChatMessageBean.from(msg));
            }
        });
    }

    public static ChatTextRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * Shows chat text in a view. In an input box (typing) the cursor goes to the end of the text.
     */
    public static void render(TextView view, String text, boolean typing) {
        if (view == null) {
            return;
        }
        view.setText(text == null ? "" : text);
        if (typing && view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setSelection(editText.getText().length());
        }
    }

    public void addMessageListener(ChatMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(ChatMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addTextListener(ChatTextListener listener) {
        if (listener != null && !textListeners.contains(listener)) {
            textListeners.add(listener);
        }
    }

    public void removeTextListener(ChatTextListener listener) {
        textListeners.remove(listener);
    }

    private void dispatch(ChatMessageBean bean) {
        runOnMain(() -> {
            for (ChatMessageListener listener : messageListeners) {
                listener.onNewMessage(bean);
            }
            // Only others' commands in the joined room; the sender has acted on its own already.
            String room = joinedRoom;
            if (!bean.isSelf() && bean.getData() != null && room != null && room.equals(bean.getGroupId())) {
                for (ChatTextListener listener : textListeners) {
                    listener.onChatText(bean.getData());
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Signs the app's signed-in user in to the IM; error 6014 when nobody is signed in to the app
     * (then an IM user left from before is signed out).
     */
    public void signIn(ChatCallback callback) {
        UserInfo info = DataManager.getInstance().getUserInfo();
        if (info == null || !info.isLogin()) {
            if (V2TIMManager.getInstance().getLoginUser() != null) {
                V2TIMManager.getInstance().logout(null);
            }
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        signIn(info.getUid(), info.getUserName(), info.getHeadPic(), callback);
    }

    /** Signs the user in (as another IM user when someone else was signed in) and sets the profile. */
    private void signIn(String uid, String userName, String headPic, ChatCallback callback) {
        if (TextUtils.isEmpty(uid)) {
            callback.onError(ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        String imId = IdEncoder.encode(uid);
        V2TIMCallback setProfile = new V2TIMCallback() {
            @Override
            public void onSuccess() {
                V2TIMUserFullInfo profile = new V2TIMUserFullInfo();
                profile.setNickname(userName);
                profile.setFaceUrl(headPic);
                V2TIMManager.getInstance().setSelfInfo(profile, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        };
        if (imId.equals(V2TIMManager.getInstance().getLoginUser())) {
            setProfile.onSuccess();
        } else {
            V2TIMManager.getInstance().login(imId, "", setProfile);
        }
    }

    /**
     * Signs the user in and joins the room's group. The callback gets the IM's error codes; 10013
     * (already in the room) also leaves the user in the room.
     */
    public void joinRoom(String uid, String userName, String headPic, String roomId, ChatCallback callback) {
        signIn(uid, userName, headPic, new ChatCallback() {
            @Override
            public void onSuccess() {
                V2TIMManager.getInstance().joinGroup(roomId, "", new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        joinedRoom = roomId;
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (code == ERR_ALREADY_MEMBER) {
                            joinedRoom = roomId;
                        }
                        callback.onError(code, desc);
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Leaves the room. Its host stays a member of the room's group, which is the host's own; the
     * others leave the group.
     */
    public void quitRoom(String roomId, boolean isHost) {
        if (roomId != null && roomId.equals(joinedRoom)) {
            joinedRoom = null;
        }
        if (!isHost && !TextUtils.isEmpty(roomId)) {
            V2TIMManager.getInstance().quitGroup(roomId, null);
        }
    }

    /** Sends a text to a user (IM id) or, for a group, to the room. */
    public void sendText(String chatId, boolean group, String text, ChatCallback callback) {
        V2TIMMessage msg = V2TIMManager.getMessageManager().createTextMessage(text);
        send(msg, chatId, group, callback);
    }

    /**
     * Sends a command to the room: its data for the members' apps, and the text the chat shows for
     * it.
     */
    public void sendRoomData(String roomId, String text, String data, ChatCallback callback) {
        V2TIMMessage msg = V2TIMManager.getMessageManager()
                .createCustomMessage(data.getBytes(StandardCharsets.UTF_8), text, null);
        send(msg, roomId, true, callback);
    }

    private void send(V2TIMMessage msg, String chatId, boolean group, ChatCallback callback) {
        V2TIMManager.getMessageManager().sendMessage(msg, group ? null : chatId, group ? chatId : null,
                V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onSuccess(V2TIMMessage message) {
                        if (callback != null) {
                            runOnMain(callback::onSuccess);
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        if (callback != null) {
                            runOnMain(() -> callback.onError(code, desc));
                        }
                    }
                });
    }

    /** Loads the last count messages of a conversation (a user's IM id, or a room), the latest first. */
    public void loadMessages(String chatId, boolean group, int count, MessagesCallback callback) {
        V2TIMValueCallback<List<V2TIMMessage>> answer = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                List<ChatMessageBean> beans = new ArrayList<>(messages.size());
                for (V2TIMMessage msg : messages) {
                    beans.add(ChatMessageBean.from(msg));
                }
                runOnMain(() -> callback.onMessages(beans));
            }

            @Override
            public void onError(int code, String desc) {
                runOnMain(() -> callback.onError(code, desc));
            }
        };
        if (group) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatId, count, null, answer);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatId, count, null, answer);
        }
    }

    /** Marks a conversation as read. */
    public void markRead(String chatId, boolean group) {
        if (group) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatId, null);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatId, null);
        }
    }
}
