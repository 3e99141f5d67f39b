package com.soldaren.ringtone.tim;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.duonewslib.image.ImageLoader;
import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/** A room's top members as a row of heads, and a last entry that opens the whole member list. */
public class TopMemberAdapter extends ListAdapter<GroupMember, RecyclerView.ViewHolder> {

    public interface OnMemberClickListener {
        /** The member tapped, or null for the last entry. */
        void onMemberClick(@Nullable GroupMember member);
    }

    private OnMemberClickListener listener;

    public TopMemberAdapter() {
        super(new DiffUtil.ItemCallback<GroupMember>() {
            @Override
            public boolean areItemsTheSame(@NonNull GroupMember a, @NonNull GroupMember b) {
                return a.getId() != null && a.getId().equals(b.getId());
            }

            @Override
            public boolean areContentsTheSame(@NonNull GroupMember a, @NonNull GroupMember b) {
                return areItemsTheSame(a, b) && String.valueOf(a.getHeadUrl()).equals(String.valueOf(b.getHeadUrl()));
            }
        });
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /** The members shown (the list last submitted). */
    public List<GroupMember> getCurrentList() {
        List<GroupMember> members = new ArrayList<>();
        for (int i = 0; i < super.getItemCount(); i++) {
            members.add(getItem(i));
        }
        return members;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView head = new ImageView(parent.getContext());
        int size = (int) (32 * parent.getResources().getDisplayMetrics().density);
        head.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new RecyclerView.ViewHolder(head) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView head = (ImageView) holder.itemView;
        GroupMember member = position < super.getItemCount() ? getItem(position) : null;
        if (member == null) {
            head.setImageResource(R.drawable.ic_ring_chat_msg);
        } else {
            ImageLoader.loadImage(head.getContext(), member.getHeadUrl(), head);
        }
        head.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMemberClick(member);
            }
        });
    }
}
