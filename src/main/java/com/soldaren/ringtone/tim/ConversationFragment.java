package com.soldaren.ringtone.tim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's conversations, latest first, each with its last message and unread count.
 * A tap opens the chat (SimpleChatActivity, by its Intent). It reloads when shown again and when a
 * message comes.
 */
public class ConversationFragment extends Fragment {
    private static final String CHAT_ACTIVITY = "com.soldaren.ui.chat.SimpleChatActivity";
    /** SimpleChatActivity's extras: the IM id (user or group), the name, the conversation type. */
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_TYPE = "type";
    private static final int PAGE_SIZE = 100;

    private final ConversationAdapter adapter = new ConversationAdapter();
    private final ChatMessageListener messageListener = bean -> {
        if (isResumed()) {
            load();
        }
    };
    private TextView tipView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tim_fragment_conversation, container, false);
        tipView = root.findViewById(R.id.timConversationTip);
        RecyclerView list = root.findViewById(R.id.timConversationList);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        ChatTextRenderer.getInstance().addMessageListener(messageListener);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatTextRenderer.getInstance().removeMessageListener(messageListener);
    }

    private void load() {
        ChatTextRenderer.getInstance().signIn(new ChatCallback() {
            @Override
            public void onSuccess() {
                V2TIMManager.getConversationManager().getConversationList(0, PAGE_SIZE,
                        new V2TIMValueCallback<V2TIMConversationResult>() {
                            @Override
                            public void onSuccess(V2TIMConversationResult result) {
                                show(result.getConversationList());
                            }

                            @Override
                            public void onError(int code, String desc) {
                                showTip(R.string.tim_conversation_empty);
                            }
                        });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                adapter.setConversations(new ArrayList<>());
                showTip(R.string.tim_conversation_login_tip);
            }
        });
    }

    private void show(List<V2TIMConversation> conversations) {
        adapter.setConversations(conversations);
        if (conversations.isEmpty()) {
            showTip(R.string.tim_conversation_empty);
        } else if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
    }

    private void showTip(int resId) {
        if (tipView != null) {
            tipView.setText(resId);
            tipView.setVisibility(View.VISIBLE);
        }
    }

    private void openChat(V2TIMConversation conversation) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        boolean group = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        Intent intent = new Intent().setClassName(context, CHAT_ACTIVITY)
                .putExtra(EXTRA_ID, group ? conversation.getGroupID() : conversation.getUserID())
                .putExtra(EXTRA_NAME, conversation.getShowName())
                .putExtra(EXTRA_TYPE, conversation.getType());
        startActivity(intent);
    }

    private static String lastText(V2TIMMessage msg) {
        if (msg == null) {
            return "";
        }
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            return msg.getTextElem().getText();
        }
        if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            String description = msg.getCustomElem().getDescription();
            return description == null ? "" : description;
        }
        return "";
    }

    private class ConversationAdapter extends RecyclerView.Adapter<ConversationHolder> {
        private final List<V2TIMConversation> conversations = new ArrayList<>();

        void setConversations(List<V2TIMConversation> list) {
            conversations.clear();
            conversations.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }

        @NonNull
        @Override
        public ConversationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_conversation, parent, false);
            return new ConversationHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ConversationHolder holder, int position) {
            V2TIMConversation conversation = conversations.get(position);
            holder.name.setText(conversation.getShowName());
            V2TIMMessage last = conversation.getLastMessage();
            ChatTextRenderer.render(holder.message, lastText(last), false);
            holder.time.setText(last == null ? "" : DateFormat.format("MM-dd HH:mm", last.getTimestamp() * 1000));
            int unread = conversation.getUnreadCount();
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.head.setImageResource(R.drawable.user_head);
            if (!TextUtils.isEmpty(conversation.getFaceUrl())) {
                ImageLoader.loadImage(holder.itemView.getContext(), conversation.getFaceUrl(), holder.head);
            }
            holder.itemView.setOnClickListener(v -> openChat(conversation));
        }
    }

    private static class ConversationHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        ConversationHolder(View view) {
            super(view);
            head = view.findViewById(R.id.timConversationHead);
            name = view.findViewById(R.id.timConversationName);
            message = view.findViewById(R.id.timConversationMessage);
            time = view.findViewById(R.id.timConversationTime);
            unread = view.findViewById(R.id.timConversationUnread);
        }
    }
}
