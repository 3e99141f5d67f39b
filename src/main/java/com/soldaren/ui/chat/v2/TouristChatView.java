/*
 * Plays a tourist chat feed one message at a time with varying pauses, and sends taps on the fake
 * input and the chat button to the login screen. addMessages queues a batch and starts a timer.
 * Each tick of the shared poller moves one queued message into the adapter, then schedules the
 * next tick while messages remain. clearMessages empties the queue, detaches the adapter and
 * cancels the pending tick, so the feed stops until addMessages is called again.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.soldaren.base.bean.TouristMessage;
import com.soldaren.ringtone.R;
import com.soldaren.ui.chat.TouristMessageAdapter;
import com.soldaren.ui.comment.ChatLayoutManager;
import com.soldaren.ui.user.UserLoginActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class TouristChatView extends FrameLayout {

    /**
     * Messages waiting to be shown; showNextMessage takes them from the head and addMessages
     * appends to the tail.
     */
    private final LinkedList<TouristMessage> messageQueue;
    private RecyclerView recyclerView;
    /**
     * One poller is reused so removeCallbacks can cancel the tick already posted before a new one
     * is posted.
     */
    private MessagePoller pollTask;

    public TouristChatView(@NonNull Context context) {
        this(context, null);
    }

    public TouristChatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouristChatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.fragment_tourist_chat, this);
        messageQueue = new LinkedList<>();
        pollTask = new MessagePoller(this);
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        // With no item animator, each added message appears at once without an animation.
        recyclerView.setItemAnimator(null);
        ChatLayoutManager manager = new ChatLayoutManager(getContext(), RecyclerView.VERTICAL, true);
        // After every layout pass the list jumps to position 0.
        manager.setLayoutListener(() -> scrollToTop());
        recyclerView.setLayoutManager(manager);
        OnClickListener listener = (v) -> onLoginClick(v);
        findViewById(R.id.fakeInputLayout).setOnClickListener(listener);
        findViewById(R.id.chatButton).setOnClickListener(listener);
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    private void onLoginClick(View view) {
        Context context = getContext();
        if (context != null) {
            context.startActivity(new Intent(context, UserLoginActivity.class));
        }
    }

    /**
     * If the adapter has been cleared or replaced, the polled message is dropped and no further
     * tick is scheduled. A queue that empties also ends the chain, and only addMessages restarts
     * it.
     */
    private void showNextMessage() {
        TouristMessage message = messageQueue.poll();
        if (message != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof TouristMessageAdapter) {
                ((TouristMessageAdapter) adapter).addMessage(message);
                if (!messageQueue.isEmpty()) {
                    scheduleNextMessage();
                }
            }
        }
    }

    private void scheduleNextMessage() {
        // Cancelling first keeps at most one poll pending, so repeated calls reset the timer
        // instead of stacking ticks.
        removeCallbacks(pollTask);
        // pseudo-random delay between 500 and 2499 ms
        long delay = System.currentTimeMillis() % 2000 + 500;
        postDelayed(pollTask, delay);
    }

    public void clearMessages() {
        // Detaching the adapter also makes any showNextMessage that still runs drop its message,
        // because of the instanceof check.
        recyclerView.setAdapter(null);
        messageQueue.clear();
        removeCallbacks(pollTask);
    }

    /**
     * A null or empty list changes nothing and leaves any running timer alone. The adapter is
     * created lazily, so a feed works again after clearMessages.
     */
    public void addMessages(List<TouristMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        if (!(recyclerView.getAdapter() instanceof TouristMessageAdapter)) {
            TouristMessageAdapter adapter = new TouristMessageAdapter();
            recyclerView.setAdapter(adapter);
        }
        // Queued in reverse order: a batch [a, b, c] is shown c, then b, then a, after any
        // messages already waiting.
        for (int i = messages.size() - 1; i >= 0; --i) {
            messageQueue.offer(messages.get(i));
        }
        scheduleNextMessage();
    }

    /**
     * Static and holding the view through a WeakReference, so a posted but not yet run tick does
     * not keep the view alive; once the view is collected, run does nothing.
     */
    private static class MessagePoller implements Runnable {

        private final WeakReference<TouristChatView> viewRef;

        @Override
        public void run() {
            TouristChatView view = viewRef.get();
            if (view != null) {
                view.showNextMessage();
            }
        }

        private MessagePoller(TouristChatView view) {
            viewRef = new WeakReference<>(view);
        }
    }
}
