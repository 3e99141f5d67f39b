// Stand-in for Tencent TUIKit (the IM chat UI kit, not served by any registry): the list of a chat's messages (members' texts with their names, and tips).
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageLocalTipsHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageLayout extends RecyclerView {
    public interface OnItemClickListener {
        void onMessageClick(View view, int position, MessageInfo messageInfo);

        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    public interface OnPopReplyClickListener {
        void onReplyClick(int position, MessageInfo messageInfo);
    }

    private final List<MessageInfo> messages = new ArrayList<>();
    private final List<MessageInfo> notices = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnPopReplyClickListener replyClickListener;
    private Drawable leftBubble, rightBubble;
    private int leftColor = 0xff3a3a3a, rightColor = 0xff3a3a3a;
    private String groupUserId;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new MessageAdapter());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setPopReplyClickCListener(OnPopReplyClickListener listener) {
        replyClickListener = listener;
    }

    /** A pop menu on a message with its one action, reply. */
    public void showItemPopMenu(int index, MessageInfo messageInfo, View view) {
        if (messageInfo == null || messageInfo.getTimMessage() == null || replyClickListener == null) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenu().add("回复");
        menu.setOnMenuItemClickListener(item -> {
            replyClickListener.onReplyClick(index, messageInfo);
            return true;
        });
        menu.show();
    }

    /** The id of the group's owner, whose messages are marked. */
    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    public void setGroupLocalNotice(String[] notice) {
        notices.clear();
        for (String text : notice) {
            notices.add(MessageInfoUtil.buildLocalTip(text));
        }
        getAdapter().notifyDataSetChanged();
    }

    public void setLeftBubble(Drawable drawable) {
        leftBubble = drawable;
    }

    public void setRightBubble(Drawable drawable) {
        rightBubble = drawable;
    }

    public void setLeftChatContentFontColor(int color) {
        leftColor = color;
    }

    public void setRightChatContentFontColor(int color) {
        rightColor = color;
    }

    public void addMessage(MessageInfo info) {
        messages.add(info);
        getAdapter().notifyDataSetChanged();
        scrollToPosition(getAdapter().getItemCount() - 1);
    }

    public void clearCurrentMessage() {
        messages.clear();
        getAdapter().notifyDataSetChanged();
    }

    private MessageInfo item(int position) {
        return position < notices.size() ? notices.get(position) : messages.get(position - notices.size());
    }

    private class MessageAdapter extends Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            return notices.size() + messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return item(position).getMsgType();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == MessageInfo.MSG_TYPE_TIPS) {
                FrameLayout frame = new FrameLayout(parent.getContext());
                frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new MessageLocalTipsHolder(frame);
            }
            TextView text = new TextView(parent.getContext());
            text.setPadding(16, 8, 16, 8);
            return new ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MessageInfo info = item(position);
            if (holder instanceof MessageLocalTipsHolder) {
                ((MessageLocalTipsHolder) holder).layoutViews(info, position);
                return;
            }
            TextView text = (TextView) holder.itemView;
            String name = info.getTimMessage().getNickName();
            if (name == null || name.isEmpty()) {
                name = info.getFromUser();
            }
            if (groupUserId != null && groupUserId.equals(info.getFromUser())) {
                name = name + "(房主)";
            }
            text.setText(name + "：" + info.getExtra());
            text.setTextColor(info.isSelf() ? rightColor : leftColor);
            text.setBackground(info.isSelf() ? rightBubble : leftBubble);
            text.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onUserIconClick(v, holder.getAdapterPosition() + 1, info);
                }
            });
            text.setOnLongClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onMessageLongClick(v, holder.getAdapterPosition() + 1, info);
                }
                return true;
            });
        }
    }
}
