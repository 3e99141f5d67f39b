// Stand-in for Tencent IM (V2TIM, not served by any registry): makes, sends and reads messages;
// the store is V2TIMManager's.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final V2TIMManager manager;
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    V2TIMMessageManager(V2TIMManager manager) {
        this.manager = manager;
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(new V2TIMTextElem(text));
    }

    public V2TIMMessage createCustomMessage(byte[] data, String description, byte[] extension) {
        return new V2TIMMessage(new V2TIMCustomElem(data, description, extension));
    }

    /**
     * Sends to the user receiver, or to the group groupID when it is given. The sender must be
     * signed in, and a member of the group.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        int code = manager.store(message, receiver, groupID);
        if (code != 0) {
            if (callback != null) {
                callback.onError(code, V2TIMManager.describe(code));
            }
            return null;
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
        deliver(message);
        return message.getMsgID();
    }

    void deliver(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : listeners) {
            listener.onRecvNewMessage(message);
        }
    }

    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        answer(manager.history(userID, null, count, lastMsg), callback);
    }

    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        answer(manager.history(null, groupID, count, lastMsg), callback);
    }

    private static void answer(List<V2TIMMessage> messages, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (messages == null) {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, V2TIMManager.describe(V2TIMManager.ERR_SDK_NOT_LOGGED_IN));
        } else {
            callback.onSuccess(new ArrayList<>(messages));
        }
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead("c2c_" + userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead("group_" + groupID, callback);
    }

    private void markRead(String conversationID, V2TIMCallback callback) {
        boolean done = manager.markRead(conversationID);
        if (callback == null) {
            return;
        }
        if (done) {
            callback.onSuccess();
        } else {
            callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, V2TIMManager.describe(V2TIMManager.ERR_SDK_NOT_LOGGED_IN));
        }
    }
}
