package com.soldaren.ui.chat.gift;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldaren.base.bean.UserData;
import com.soldaren.ringtone.R;

import java.util.ArrayList;
import java.util.List;

/** The givers of a gift rank list: the first three side by side (view type 2), then one a row. */
public class GiftRankAdapter extends RecyclerView.Adapter<GiftRankAdapter.Holder> {
    public interface OnUserClickListener {
        void onUserClick(UserData user);
    }

    private final List<UserData> users = new ArrayList<>();
    private OnUserClickListener listener;

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    public void submitList(List<UserData> list) {
        users.clear();
        users.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position < 3 ? 2 : 1;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        UserData user = users.get(position);
        holder.name.setText(user.userName);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUserClick(user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.userName);
        }
    }
}
