package com.soldaren.ui.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ringtone.tim.ChatMessageBean;
import com.soldaren.ringtone.tim.ChatTextRenderer;
import com.soldaren.ringtone.tim.IdEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * A room's messages for a visitor who is not signed in: loads the latest ones, then looks for new
 * ones every few seconds. The callback gets each batch of messages to show (latest first), and each
 * new message one by one (oldest first), so that the room's commands reach the visitor too.
 */
public class ChatMessageLoader {
    private static final int PAGE_SIZE = 20;
    private static final long POLL_INTERVAL_MS = 3000;

    public interface ChatMessageCallback {
        /** Messages to show, the latest first. */
        void onMessagesLoaded(List<TouristMessage> list);

        /** A message that came after the first load. */
        void onNewMessage(TouristMessage msg);
    }

    private final String roomId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = this::load;
    private ChatMessageCallback callback;
    private long lastSeq = -1;
    private boolean running;

    public ChatMessageLoader(String roomId) {
        this.roomId = roomId;
    }

    public void setCallback(ChatMessageCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (running || TextUtils.isEmpty(roomId)) {
            return;
        }
        running = true;
        load();
    }

    /** Stops looking for messages; the callback is not called again. */
    public void release() {
        running = false;
        callback = null;
        handler.removeCallbacks(pollTask);
    }

    private void load() {
        ChatTextRenderer.getInstance().loadMessages(roomId, true, PAGE_SIZE, new ChatTextRenderer.MessagesCallback() {
            @Override
            public void onMessages(List<ChatMessageBean> messages) {
                onLoaded(messages);
                scheduleNext();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                scheduleNext();
            }
        });
    }

    private void scheduleNext() {
        if (running) {
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, POLL_INTERVAL_MS);
        }
    }

    private void onLoaded(List<ChatMessageBean> latestFirst) {
        if (!running || callback == null) {
            return;
        }
        boolean first = lastSeq < 0;
        List<TouristMessage> fresh = new ArrayList<>();
        List<TouristMessage> shown = new ArrayList<>();
        for (ChatMessageBean bean : latestFirst) {
            if (bean.getSeq() <= lastSeq) {
                break;
            }
            TouristMessage msg = toTouristMessage(bean);
            fresh.add(msg);
            if (!TextUtils.isEmpty(msg.getText())) {
                shown.add(msg);
            }
        }
        lastSeq = Math.max(lastSeq, latestFirst.isEmpty() ? 0 : latestFirst.get(0).getSeq());
        if (!shown.isEmpty()) {
            callback.onMessagesLoaded(shown);
        }
        if (!first) {
            for (int i = fresh.size() - 1; i >= 0 && callback != null; i--) {
                callback.onNewMessage(fresh.get(i));
            }
        }
    }

    private static TouristMessage toTouristMessage(ChatMessageBean bean) {
        TouristMessage msg = new TouristMessage();
        msg.setText(bean.getText());
        msg.setData(bean.getData());
        msg.setTxuid(bean.getSender());
        msg.setUid(IdEncoder.decode(bean.getSender()));
        msg.setUserName(bean.getNickName());
        msg.setHeadUrl(bean.getFaceUrl());
        msg.setMessageTime(bean.getTimestamp() * 1000);
        msg.setMsgSeq((int) bean.getSeq());
        return msg;
    }
}
