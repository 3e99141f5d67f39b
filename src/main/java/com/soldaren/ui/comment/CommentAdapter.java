package com.soldaren.ui.comment;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.base.bean.CommentData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.util.PrefsUtils;
import com.umeng.umzid.pro.SimpleViewHolder;
import com.soldaren.data.list.CommentList;

/**
 * The rows of a reply list: who wrote each reply, when, the reply (with the comment it answers),
 * and its upvotes. A click, a long press and the upvote button go to the ItemListener.
 */
class CommentAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    interface ItemListener {
        /** A long press on a row; true when it was handled. */
        boolean onItemLongClick(CommentData comment);

        void onItemClick(CommentData comment);

        void onUpvoteClick(CommentData data, int position);
    }

    private final CommentList list;
    private ItemListener itemListener;

    CommentAdapter(CommentList list) {
        this.list = list;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SimpleViewHolder(parent.getContext(), R.layout.item_reply_comment, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        CommentData data = list.get(position);
        if (data == null) {
            return;
        }
        boolean voted = isUpvoted(data);
        String reply = data.comment;
        if (!TextUtils.isEmpty(data.tname) && !TextUtils.isEmpty(data.tcomment)) {
            reply = data.comment + " //@" + data.tname + ": " + data.tcomment;
        }
        holder.setText(R.id.userName, data.name)
                .setText(R.id.createTime, data.createtime)
                .setText(R.id.commentText, reply)
                .setText(R.id.voteNum, data.upvote > 0 ? String.valueOf(data.upvote) : "")
                .setImageResource(R.id.tvUpVote, voted ? R.drawable.icon_upvote_pressed : R.drawable.ic_duo_player_vote_normal);
        ImageView head = (ImageView) holder.getView(R.id.userHead);
        if (TextUtils.isEmpty(data.head_url)) {
            head.setImageResource(R.drawable.icon_fans_def_head);
        } else {
            ImageLoader.load(holder.getContext(), data.head_url, head, R.drawable.icon_fans_def_head);
        }
        holder.setOnItemClickListener(v -> {
            if (itemListener != null) {
                itemListener.onItemClick(data);
            }
        }).setOnItemLongClickListener(v -> itemListener != null && itemListener.onItemLongClick(data));
        holder.setOnClickListener(R.id.voteLayout, v -> {
            if (itemListener != null) {
                itemListener.onUpvoteClick(data, holder.getAdapterPosition());
            }
        });
        holder.setVisibility(R.id.voteLayout, View.VISIBLE);
    }

    /** Upvotes are kept on the device, as the cids in "upvote_comment_list". */
    private boolean isUpvoted(CommentData data) {
        String cids = PrefsUtils.getString(RingDDApp.getContext(), "upvote_comment_list", "");
        return !TextUtils.isEmpty(data.cid) && ("|" + cids + "|").contains("|" + data.cid + "|");
    }
}
