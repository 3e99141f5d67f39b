package com.soldaren.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.base.bean.ChatData;
import com.soldaren.base.bean.DDList;
import com.soldaren.core.data.DataManager;
import com.soldaren.ringtone.R;

/**
 * The letters of a private chat (a ChatMessageList), oldest first: each with its time, the other
 * user's on the left and the signed-in user's own on the right.
 */
public class ChatListAdapter extends BaseListAdapter {
    private final Context context;
    private DDList messages;

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void setData(DDList list) {
        messages = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_chat, parent, false);
        }
        TextView date = ViewFinder.find(convertView, R.id.tv_date);
        View left = ViewFinder.find(convertView, R.id.chat_left);
        View right = ViewFinder.find(convertView, R.id.chat_right);

        Object item = getItem(position);
        if (!(item instanceof ChatData)) {
            return convertView;
        }
        ChatData letter = (ChatData) item;
        date.setText(letter.date);
        boolean mine = !TextUtils.isEmpty(letter.uid) && letter.uid.equals(DataManager.getInstance().getUid());
        left.setVisibility(mine ? View.GONE : View.VISIBLE);
        right.setVisibility(mine ? View.VISIBLE : View.GONE);
        ImageView head = ViewFinder.find(convertView, mine ? R.id.iv_head_mine : R.id.iv_head);
        TextView msg = ViewFinder.find(convertView, mine ? R.id.tv_msg_mine : R.id.tv_msg);
        msg.setText(letter.msg);
        ImageLoader.getInstance().displayImage(letter.headurl, head, ImageOptions.getInstance().fansHeadOptions());
        return convertView;
    }
}
