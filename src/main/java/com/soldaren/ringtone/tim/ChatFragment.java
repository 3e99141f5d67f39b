package com.soldaren.ringtone.tim;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.duonewslib.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chat: the messages of one conversation (a private one with a user, or a room's group) and an
 * input to send text. Signs the app's user in to the IM first; without a signed-in user it shows a
 * tip and sends nothing.
 */
public class ChatFragment extends Fragment {
    private static final String ARG_CONFIG = "chat_config";
    private static final int PAGE_SIZE = 20;

    /** Told when the input area is laid out with a new height. */
    public interface OnInputLayoutListener {
        void onInputLayoutChanged(View inputLayout);
    }

    /** Told of a tap on a message's sender, with the sender's app user id. */
    public interface OnUserClickListener {
        void onUserClick(String uid);
    }

    private ChatConfig config;
    private OnInputLayoutListener inputLayoutListener;
    private OnUserClickListener userClickListener;
    private final MessageAdapter adapter = new MessageAdapter();
    private final ChatMessageListener messageListener = this::onNewMessage;
    private RecyclerView messageList;
    private TextView tipView;
    private EditText inputText;
    private int inputHeight = -1;
    private boolean signedIn;

    public static ChatFragment newInstance(ChatConfig config) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIG, config);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnInputLayoutListener(OnInputLayoutListener listener) {
        this.inputLayoutListener = listener;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.userClickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        config = args == null ? null : (ChatConfig) args.getSerializable(ARG_CONFIG);
        if (config == null) {
            config = new ChatConfig();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tim_fragment_chat, container, false);
        TextView titleView = root.findViewById(R.id.timChatTitle);
        String title = TextUtils.isEmpty(config.getTitle()) ? config.getChatName() : config.getTitle();
        titleView.setText(title);
        titleView.setVisibility(config.isShowTitleBar() ? View.VISIBLE : View.GONE);

        tipView = root.findViewById(R.id.timChatTip);
        messageList = root.findViewById(R.id.timChatMessageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(adapter);

        inputText = root.findViewById(R.id.timChatInput);
        root.findViewById(R.id.timChatSend).setOnClickListener(v -> sendInput());

        View inputLayout = root.findViewById(R.id.timChatInputLayout);
        inputLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a new height is told, so a listener that moves other views causes no loop.
            int height = bottom - top;
            if (height != inputHeight) {
                inputHeight = height;
                if (inputLayoutListener != null) {
                    inputLayoutListener.onInputLayoutChanged(v);
                }
            }
        });

        ChatTextRenderer.getInstance().addMessageListener(messageListener);
        signInAndLoad();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatTextRenderer.getInstance().removeMessageListener(messageListener);
    }

    private void signInAndLoad() {
        ChatTextRenderer.getInstance().signIn(new ChatCallback() {
            @Override
            public void onSuccess() {
                signedIn = true;
                tipView.setVisibility(View.GONE);
                loadMessages();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                signedIn = false;
                tipView.setText(R.string.tim_chat_login_tip);
                tipView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadMessages() {
        if (TextUtils.isEmpty(config.getChatId())) {
            return;
        }
        ChatTextRenderer.getInstance().loadMessages(config.getChatId(), config.isGroup(), PAGE_SIZE,
                new ChatTextRenderer.MessagesCallback() {
                    @Override
                    public void onMessages(List<ChatMessageBean> messages) {
                        List<ChatMessageBean> shown = new ArrayList<>();
                        for (ChatMessageBean bean : messages) {
                            if (!TextUtils.isEmpty(bean.getText())) {
                                shown.add(bean);
                            }
                        }
                        // Loaded latest first; shown oldest at the top.
                        Collections.reverse(shown);
                        adapter.setMessages(shown);
                        scrollToLast();
                        ChatTextRenderer.getInstance().markRead(config.getChatId(), config.isGroup());
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                    }
                });
    }

    private boolean belongsHere(ChatMessageBean bean) {
        String chatId = config.getChatId();
        if (chatId == null) {
            return false;
        }
        if (config.isGroup()) {
            return chatId.equals(bean.getGroupId());
        }
        return TextUtils.isEmpty(bean.getGroupId()) && chatId.equals(bean.getUserId());
    }

    private void onNewMessage(ChatMessageBean bean) {
        if (messageList == null || !belongsHere(bean) || TextUtils.isEmpty(bean.getText())) {
            return;
        }
        adapter.addMessage(bean);
        scrollToLast();
        if (!bean.isSelf() && isResumed()) {
            ChatTextRenderer.getInstance().markRead(config.getChatId(), config.isGroup());
        }
    }

    private void scrollToLast() {
        if (adapter.getItemCount() > 0) {
            messageList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void sendInput() {
        String text = inputText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (!signedIn) {
            Toast.makeText(getContext(), R.string.tim_chat_login_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        ChatTextRenderer.getInstance().sendText(config.getChatId(), config.isGroup(), text, new ChatCallback() {
            @Override
            public void onSuccess() {
                if (inputText != null) {
                    inputText.setText("");
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.tim_chat_send_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onSenderClick(ChatMessageBean bean) {
        if (userClickListener != null && !TextUtils.isEmpty(bean.getSender())) {
            userClickListener.onUserClick(IdEncoder.decode(bean.getSender()));
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {
        private final List<ChatMessageBean> messages = new ArrayList<>();

        void setMessages(List<ChatMessageBean> list) {
            messages.clear();
            messages.addAll(list);
            notifyDataSetChanged();
        }

        void addMessage(ChatMessageBean bean) {
            messages.add(bean);
            notifyItemInserted(messages.size() - 1);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @NonNull
        @Override
        public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tim_item_chat_message, parent, false);
            return new MessageHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
            ChatMessageBean bean = messages.get(position);
            String name = TextUtils.isEmpty(bean.getNickName()) ? IdEncoder.decode(bean.getSender()) : bean.getNickName();
            holder.name.setText(name);
            boolean owner = bean.getSender() != null && bean.getSender().equals(config.getOwnerId());
            holder.owner.setVisibility(owner ? View.VISIBLE : View.GONE);
            holder.text.setBackgroundResource(bean.isSelf() ? R.drawable.chat_bubble_mine : R.drawable.chat_bubble_other);
            ChatTextRenderer.render(holder.text, bean.getText(), false);
            holder.head.setImageResource(R.drawable.user_head);
            if (!TextUtils.isEmpty(bean.getFaceUrl())) {
                ImageLoader.loadImage(holder.itemView.getContext(), bean.getFaceUrl(), holder.head);
            }
            holder.head.setOnClickListener(v -> onSenderClick(bean));
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView owner;
        final TextView text;

        MessageHolder(View view) {
            super(view);
            head = view.findViewById(R.id.timMessageHead);
            name = view.findViewById(R.id.timMessageName);
            owner = view.findViewById(R.id.timMessageOwner);
            text = view.findViewById(R.id.timMessageText);
        }
    }
}
